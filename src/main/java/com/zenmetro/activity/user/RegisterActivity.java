/*
 * Registers a buyer account through two button-driven flows that share one main-thread Handler.
 * The send button checks that the email is free on the server, then mails a captcha and locks the
 * email field and the button for a countdown. The submit button checks that the user name is free,
 * validates the other fields locally, asks the server to verify the captcha, and then posts the
 * registration. Each network callback only sets arg1 on a Message and posts it. The Handler picks
 * the next step from msg.what, so each stage starts only after the previous reply succeeded.
 */
package com.zenmetro.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.utils.CountDownTimerUtil;
import com.zenmetro.utils.OkHttpUtil;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both of its buttons and tells them apart by view id in onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values placed in Message.arg1 by every network callback; the Handler treats only SUCCEED as
     * a go-ahead.
     */
    private final int SUCCEED = 0;
    private final int FAILURE = 1;

    /**
     * Message.what codes, one per network step, telling the Handler which reply it is handling and
     * therefore which step comes next.
     */
    private final int CHECK_USERNAME = 2;
    private final int CHECK_EMAIL = 3;
    private final int SEND_CAPTCHA = 4;
    private final int VERIFY_CAPTCHA = 5;
    private final int SUBMIT_REGISTER_DATA = 6;

    /**
     * Sent as the accountType query parameter of the registration-info check; the username check
     * passes 0 and the email check passes 1.
     */
    private final int ACCOUNTTYPE_USERNAME = 0;
    private final int ACCOUNTTYPE_EMAIL = 1;
    private final int ACCOUNTTYPE_PHONE = 2;
    private final int ACCOUNTTYPE_DNS = 3;

    private TopBar mTopBar;

    private AppCompatEditText mUserNameATV;
    private AppCompatEditText mPasswordATV;
    private AppCompatEditText mVerifyPasswordATV;
    private AppCompatEditText mEmailATV;
    private AppCompatEditText mCaptchaATV;
    private Button mSendCaptchaBtn;
    private Button mSubmitBtn;
    private String mUserName;
    private String mPassword;
    private String mEmail;
    /**
     * Email the last captcha was sent to. It stays null until a send is started, so submitting
     * before requesting a captcha fails the match in verifyPasswordAndCaptcha.
     */
    private String mOldEmail;
    private OkHttpUtil mOkHttpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_register);

        // setContentView must come first, because both init methods look up views in that layout.
        initTopBar();
        initView();
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.view_topbar);
        mTopBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        mTopBar.setMidTitle("注册");
        mTopBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                // The back arrow only closes this screen, while the hardware back key opens the
                // login screen first.
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    private void initView() {
        // Created once here and shared by every request method below, so none of them can run
        // before initView.
        mOkHttpUtil = new OkHttpUtil(getApplicationContext());

        mUserNameATV = (AppCompatEditText) findViewById(R.id.user_register_username_atv);
        mPasswordATV = (AppCompatEditText) findViewById(R.id.user_register_password_atv);
        mVerifyPasswordATV = (AppCompatEditText) findViewById(R.id.user_register_verify_password_atv);
        mEmailATV = (AppCompatEditText) findViewById(R.id.user_register_email_atv);
        mCaptchaATV = (AppCompatEditText) findViewById(R.id.user_register_captcha_atv);

        mSendCaptchaBtn = (Button) findViewById(R.id.user_register_send_captcha_btn);
        // Both buttons route to onClick, which dispatches by id.
        mSendCaptchaBtn.setOnClickListener(this);

        mSubmitBtn = (Button) findViewById(R.id.user_register_submit_btn);
        mSubmitBtn.setOnClickListener(this);
    }

    /**
     * Created during construction on the main thread, so its callback runs on the main Looper. The
     * network callbacks post here so that toasts and the next step run on the UI thread. On
     * success each case starts the next stage: username check, then local checks and captcha
     * verification, then submission.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_USERNAME:
                    // Success means the server answered resMsg "0" for the name, which is treated
                    // as free; only then are the remaining fields checked.
                    if (msg.arg1 == SUCCEED) {
                        // 用户名不存在
                        verifyPasswordAndCaptcha();
                    } else {
                        Toast.makeText(RegisterActivity.this, "用户名已存在，请登录或换新用户名继续注册", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CHECK_EMAIL:
                    // This reply comes from the send button's email check, and a free address
                    // leads to mailing the captcha.
                    if (msg.arg1 == SUCCEED) {
                        sendEmailCaptcha();
                    } else {
                        Toast.makeText(RegisterActivity.this, "邮箱已存在，请登录或换新邮箱继续注册", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SEND_CAPTCHA:
                    if (msg.arg1 == SUCCEED) {
                        Toast.makeText(RegisterActivity.this, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "验证码发送失败，请检查邮箱后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case VERIFY_CAPTCHA:
                    // The server accepted the captcha, so the registration data is posted.
                    if (msg.arg1 == SUCCEED) {
                        submitData();
                    } else {
                        Toast.makeText(RegisterActivity.this, "验证码失效或填写错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SUBMIT_REGISTER_DATA:
                    if (msg.arg1 == SUCCEED) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // The login screen opens and this one closes, so back does not return to
                        // the filled form.
                        RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        RegisterActivity.this.finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 邮箱验证
     */
    private void verifyEmail() {
        // Validates before any request. An empty or badly formed address stops here with a toast,
        // and only a well-formed one is checked for availability on the server.
        mEmail = mEmailATV.getText().toString().trim().replace("\\s*", "");
        if (StrUtil.isNull(mEmail)) {
            Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
        } else if (!StrUtil.isEmail(mEmail)) {
            Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            verifyUserData(CHECK_EMAIL, ACCOUNTTYPE_EMAIL, mEmail);
        }
    }

    /**
     * While the countdown runs, the send button and email field stay disabled and the button shows
     * the seconds left. For example, a tick with 45300 ms remaining shows 45秒后重发 through integer
     * division. onFinish re-enables both and restores the label. Disabling the field stops edits
     * to the address the captcha just went to.
     */
    CountDownTimerUtil mCountDownTimerUtil = new CountDownTimerUtil(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mSendCaptchaBtn.setEnabled(false);
            mEmailATV.setEnabled(false);
            mSendCaptchaBtn.setClickable(false);
            mEmailATV.setClickable(false);
            mSendCaptchaBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            mSendCaptchaBtn.setEnabled(true);
            mEmailATV.setEnabled(true);
            mSendCaptchaBtn.setClickable(true);
            mEmailATV.setClickable(true);
            mSendCaptchaBtn.setText("获取验证码");
        }
    };

    /**
     * 发送邮箱验证码
     */
    private void sendEmailCaptcha() {
        // Reads the field again instead of reusing mEmail, because this runs later from the
        // Handler, after the availability reply.
        mEmail = mEmailATV.getText().toString().trim().replace("\\s*", "");
        if (StrUtil.isNull(mEmail)) {
            Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
        } else if (!StrUtil.isEmail(mEmail)) {
            Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            // Recorded before the request, so a later submit can compare the entered email with
            // the one the captcha went to.
            mOldEmail = mEmail;

            // The countdown starts as soon as the request is issued, whether or not the send later
            // succeeds.
            mCountDownTimerUtil.start();

            String sendCaptchaUrl = HttpUrlConstant.getHttpMethod("common/sendMail.do?toAddress=" + encodeParam(mEmail));

            // One Message per request; whichever callback runs fills in arg1 and posts it.
            final Message msg = new Message();
            msg.what = SEND_CAPTCHA;
            try {
                mOkHttpUtil.getRequest(sendCaptchaUrl, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // 网络未接通等 发生错误
                        msg.arg1 = FAILURE;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            String result = new String(response.body().bytes());
                            JSONObject resultJO = new JSONObject(result);
                            String resultCode = resultJO.getString("resMsg");
                            // The server signals success with resMsg equal to the string "0", and
                            // any other value counts as failure.
                            if ("0".equals(resultCode)) {
                                msg.arg1 = SUCCEED;
                            } else {
                                msg.arg1 = FAILURE;
                            }
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用户名验证
     */
    private void verifyUserName() {
        // First step of the submit button. Only a non-empty name goes to the server check, whose
        // reply resumes in the Handler's CHECK_USERNAME case.
        mUserName = mUserNameATV.getText().toString().trim().replace("\\s*", "");
        if (StrUtil.isNull(mUserName)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            verifyUserData(CHECK_USERNAME, ACCOUNTTYPE_USERNAME, mUserName);
        }
    }

    /**
     * 密码、重复密码和验证码--验证
     */
    private void verifyPasswordAndCaptcha() {
        // Runs after the server reports the user name free. Fields are checked in a fixed order:
        // password, repeat password, email, captcha. Only the first problem is shown. mPassword
        // and mEmail are kept for submitData.
        mPassword = mPasswordATV.getText().toString().trim().replace("\\s*", "");
        if (StrUtil.isNull(mPassword)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String mVerifyPassword = mVerifyPasswordATV.getText().toString().trim().replace("\\s*", "");
            if (StrUtil.isNull(mVerifyPassword)) {
                Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!mVerifyPassword.equals(mPassword)) {
                Toast.makeText(this, "重复密码与密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                mEmail = mEmailATV.getText().toString().trim().replace("\\s*", "");
                if (StrUtil.isNull(mEmail)) {
                    Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StrUtil.isEmail(mEmail)) {
                    Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    String mCaptcha = mCaptchaATV.getText().toString().trim().replace("\\s*", "");
                    if (StrUtil.isNull(mCaptcha)) {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Verification only proceeds when the email equals the one the captcha was
                        // sent to. mOldEmail is null before any send, so equals is false and the
                        // toast below appears.
                        if (mEmail.equals(mOldEmail)) {
                            // The request carries only the code, so the local email match above is
                            // this method's only tie between the code and the address.
                            String verifyCaptchaUrl = HttpUrlConstant.getHttpMethod("common/checkMailCode.do?code=" + encodeParam(mCaptcha));
                            final Message msg = new Message();
                            msg.what = VERIFY_CAPTCHA;
                            try {
                                mOkHttpUtil.getRequest(verifyCaptchaUrl, new com.squareup.okhttp.Callback() {
                                    @Override
                                    public void onFailure(Request request, IOException e) {
                                        // 网络未接通等 发生错误
                                        msg.arg1 = FAILURE;
                                        mHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onResponse(Response response) throws IOException {
                                        response.header("");
                                        try {
                                            JSONObject resultJO = new JSONObject(new String(response.body().bytes()));
                                            String resultCode = resultJO.getString("resMsg");
                                            if ("0".equals(resultCode)) {
                                                msg.arg1 = SUCCEED;
                                            } else {
                                                msg.arg1 = FAILURE;
                                            }
                                            mHandler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(this, "邮箱和获取验证码时的邮箱不一致", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * 验证用户数据
     */
    private void verifyUserData(final int what, int accountType, String loginCondition) {
        // The caller's what code is echoed back in the Message, so the Handler resumes the right
        // flow, either username or email.
        final Message msg = new Message();
        msg.what = what;

        if (loginCondition == null || "".equals(loginCondition)) {
            msg.arg1 = FAILURE;
            mHandler.sendMessage(msg);
        }

        String checkUserDataUrl = HttpUrlConstant.getHttpMethod("buyer/checkBuyerRegInfo.do");
        checkUserDataUrl += ("?accountType=" + accountType + "&loginCondition=" + encodeParam(loginCondition));

        try {
            mOkHttpUtil.getRequest(checkUserDataUrl, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // 网络未接通等 发生
                    msg.arg1 = FAILURE;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        JSONObject resultJO = new JSONObject(new String(response.body().bytes()));
                        String resultCode = resultJO.getString("resMsg");
                        // resMsg "0" means the name or email is treated as not yet registered.
                        if ("0".equals(resultCode)) {
                            msg.arg1 = SUCCEED;
                        } else {
                            msg.arg1 = FAILURE;
                        }
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交注册数据
     */
    private void submitData() {
        // Fills the shared Buyer instance before posting, so these fields are set even if the
        // registration request later fails.
        Buyer buyer = Buyer.getInstance();
        buyer.setUserName(mUserName);
        buyer.setPassword(mPassword);
        buyer.setEmailAddress(mEmail);

        String submitRegisterUrl = HttpUrlConstant.getHttpMethod("app/appRegister.do");
        // Body field names for the registration POST; the values are the ones validated in
        // verifyPasswordAndCaptcha.
        Map<String, String> registerParams = new HashMap<>();
        registerParams.put("userName", mUserName);
        registerParams.put("emailAddress", mEmail);
        registerParams.put("password", mPassword);

        final Message msg = new Message();
        msg.what = SUBMIT_REGISTER_DATA;
        try {
            mOkHttpUtil.postTextRequest(submitRegisterUrl, registerParams, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // 网络未接通等 发生
                    msg.arg1 = FAILURE;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        JSONObject resultJO = new JSONObject(new String(response.body().bytes()));
                        String resultCode = resultJO.getString("resMsg");
                        if ("0".equals(resultCode)) {
                            msg.arg1 = SUCCEED;
                        } else {
                            msg.arg1 = FAILURE;
                        }
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        // The send button starts the email-first flow and the submit button the username-first
        // flow; other ids are ignored.
        switch (v.getId()) {
            case R.id.user_register_send_captcha_btn:
                verifyEmail();
                break;
            case R.id.user_register_submit_btn:
                verifyUserName();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the login screen before closing this one, rather than only closing it.
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        this.finish();
    }
}
