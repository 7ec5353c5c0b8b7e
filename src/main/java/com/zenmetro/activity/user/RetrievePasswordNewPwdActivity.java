/*
 * Lets the user set a new password after a recovery email. It checks that the code and both
 * password fields are filled and that the passwords match, then posts them as JSON together with
 * the email from the launching Intent. The reply comes back through mHandler under
 * MESSAGE_NEW_PASSWORD, with arg1 marking failure and obj holding the reply bytes. A resMsg of "0"
 * sends the user to the login screen.
 */
package com.zenmetro.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordNewPwdActivity extends BaseActivity {
    /**
     * The only what code this screen's Handler acts on, since it makes just one kind of request.
     */
    private final int MESSAGE_NEW_PASSWORD = 0;
    private EditText mRPNEmailCodeET;
    private EditText mRPNNewPasswordET;
    private EditText mRPNRepeatPasswordET;
    private Button mRPNSubmitBtn;
    private String mRPNEmailCode;
    private String mRPNNewPassword;
    private String mRPNRepeatPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_retrieve_password_newpwd);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("找回密码");
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
    }

    private void initView() {
        mRPNEmailCodeET = (EditText) findViewById(R.id.retrieve_password_new_email_code_et);
        mRPNNewPasswordET = (EditText) findViewById(R.id.retrieve_password_new_new_password_et);
        mRPNRepeatPasswordET = (EditText) findViewById(R.id.retrieve_password_new_repeat_password_et);
        mRPNSubmitBtn = (Button) findViewById(R.id.retrieve_password_new_submit_btn);
        // Pressing submit runs the local checks first, and nothing is sent unless they all pass.
        mRPNSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证邮箱验证码
                verifyEmailCode();
            }
        });
    }

    /**
     * 获取内容填写信息
     */
    private void getContentData() {
        // Refreshes all three fields from the inputs on each call, so the checks always see the
        // current text.
        mRPNEmailCode = mRPNEmailCodeET.getText().toString().trim().replace("\\s*", "");
        mRPNNewPassword = mRPNNewPasswordET.getText().toString().trim().replace("\\s*", "");
        mRPNRepeatPassword = mRPNRepeatPasswordET.getText().toString().trim().replace("\\s*", "");
    }

    /**
     * 填写信息是否为空
     *
     * @return 假：不为空且两次密码一致
     */
    private boolean isContentDataNull() {
        // Checks run in order and only the first problem is shown; for example, an empty code
        // hides a password mismatch.
        getContentData();

        if (StrUtil.isNull(mRPNEmailCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (StrUtil.isNull(mRPNNewPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (StrUtil.isNull(mRPNRepeatPassword)) {
            Toast.makeText(this, "请输入重复密码", Toast.LENGTH_SHORT).show();
        } else if (!mRPNRepeatPassword.equals(mRPNNewPassword)) {
            Toast.makeText(this, "重复密码与新密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 验证邮箱验证码
     */
    private void verifyEmailCode() {
        // The request is sent only when isContentDataNull returns false.
        if (!isContentDataNull()) {
            String getRecoverPwd = HttpUrlConstant.getHttpMethod("appPwd/recoverPwd.do");
            try {
                JSONObject requestJO = new JSONObject();
                // The email comes from the Intent extra "email"; getStringExtra gives null if the
                // launcher did not set it.
                requestJO.put("emailAddress", this.getIntent().getStringExtra("email"));
                requestJO.put("type", 0);
                requestJO.put("pwd", mRPNNewPassword);
                requestJO.put("checkCode", mRPNEmailCode);
                // Passes the Handler and MESSAGE_NEW_PASSWORD, which is the what code handled by
                // the case below.
                Zenmetro.mZenmetroRequestUtil.postRequest(getRecoverPwd, requestJO.toString(), mHandler, MESSAGE_NEW_PASSWORD);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "亲，网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Created with the activity on the main thread, so replies posted here are handled on the UI
     * thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_NEW_PASSWORD:
                    // A failed request brings no reply.
                    if (msg.arg1 == Zenmetro.FAILURE) {
                        Toast.makeText(RetrievePasswordNewPwdActivity.this, "更改密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        // msg.obj is expected to hold the reply body as a byte array.
                        JSONObject resultJO = new JSONObject(new String((byte[]) msg.obj));
                        // A reply without resMsg is handled like a failure.
                        if (resultJO.has("resMsg")) {
                            String resMsg = resultJO.getString("resMsg");
                            if ("0".equals(resMsg)) {
                                Toast.makeText(RetrievePasswordNewPwdActivity.this, "更改密码成功", Toast.LENGTH_SHORT).show();
                                // On success the login screen opens and this one closes, so back
                                // does not return to the form.
                                RetrievePasswordNewPwdActivity.this.startActivity
                                        (new Intent(RetrievePasswordNewPwdActivity.this, LoginActivity.class));
                                RetrievePasswordNewPwdActivity.this.finish();
                            } else {
                                Toast.makeText(RetrievePasswordNewPwdActivity.this, "更改密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RetrievePasswordNewPwdActivity.this, "更改密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Back opens the login screen and closes this one, the same exit as a successful change;
        // the top bar arrow only closes the screen.
        startActivity(new Intent(RetrievePasswordNewPwdActivity.this, LoginActivity.class));
        this.finish();
    }
}
