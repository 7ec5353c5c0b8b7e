/*
 * Takes an email address, checks that it is present and well formed, and posts it as JSON to the
 * send-code endpoint with the current language and type 0, passing mHandler and
 * MESSAGE_SEND_EMAIL_CODE along. mHandler parses the reply. A resMsg of "0" opens
 * RetrievePasswordNewPwdActivity with the address and closes this screen, while any other value or
 * an unparsable reply shows a toast. The top bar's back arrow only closes the screen, but the
 * system back key returns to LoginActivity.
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

/**
 * 发送获取验证码
 */
public class RetrievePasswordSendEmailActivity extends BaseActivity {
    //发送邮箱验证码
    private final int MESSAGE_SEND_EMAIL_CODE = 0;
    //内容
    private EditText mRPEmailET;
    private Button mRPNextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTopBar and initView, because both look up views in it
        // and would get null otherwise.
        setContentView(R.layout.activity_user_retrieve_password);
        initTopBar();

        initView();
    }
    /*
    * 添加标题头
    * */
    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("找回密码");
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                // Only closes this screen; unlike onBackPressed, it does not start LoginActivity.
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    /*
    * 初始化
    * */
    private void initView() {
        mRPEmailET = (EditText) findViewById(R.id.retrieve_password_email_et);
        mRPNextBtn = (Button) findViewById(R.id.retrieve_password_next_btn);
        mRPNextBtn.setOnClickListener(new View.OnClickListener() {//下一步
            @Override
            public void onClick(View v) {
                sendEmailCode();
            }
        });
    }

    /*
    * 发送邮箱验证码
    * */
    private void sendEmailCode() {
        String emailAddress = mRPEmailET.getText().toString().trim().replaceAll("\\s*", "");
        // Because of the else-if, at most one toast shows, and vRes stays true only when both
        // checks pass.
        boolean vRes = true;
        if (StrUtil.isNull(emailAddress)) {//邮箱不能为空
            vRes = false;
            Toast.makeText(RetrievePasswordSendEmailActivity.this, "亲，请输入注册邮箱", Toast.LENGTH_SHORT).show();
        } else if (!StrUtil.isEmail(emailAddress)) {//邮箱格式匹配
            vRes = false;
            Toast.makeText(RetrievePasswordSendEmailActivity.this, "亲，邮箱格式不正确", Toast.LENGTH_SHORT).show();
        }

        if (vRes) {//验证通过
            String getSendCodeToEmail = HttpUrlConstant.getHttpMethod("appPwd/sendCodeToEmail.do");
            try {
                JSONObject requestJO = new JSONObject();
                requestJO.put("emailAddress", emailAddress);
                requestJO.put("locale", Zenmetro.SYSTEM_CURRENT_LANGUAGE);
                requestJO.put("type", 0);
                // The reply is expected in mHandler as a byte array in msg.obj under
                // MESSAGE_SEND_EMAIL_CODE.
                Zenmetro.mZenmetroRequestUtil.postRequest(getSendCodeToEmail, requestJO.toString(), mHandler, MESSAGE_SEND_EMAIL_CODE);
            } catch (Exception e) {
                // An exception from building the JSON or from posting is reported with the network
                // toast.
                e.printStackTrace();
                Toast.makeText(RetrievePasswordSendEmailActivity.this, "亲，网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created along with the activity, so it is bound to the looper of the constructing thread and
     * runs the callback on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SEND_EMAIL_CODE://发送邮箱验证码
                    try {
                        // The reply bytes are decoded with the platform default charset before
                        // parsing.
                        JSONObject resJsonObj = new JSONObject(new String((byte[]) msg.obj));
                        // getString throws JSONException when resMsg is absent, which ends in the
                        // network toast below.
                        String resMsg = resJsonObj.getString("resMsg");//发送邮箱验证码返回信息
                        if ("0".equals(resMsg)) {//发送成功
                            Intent intent = new Intent(RetrievePasswordSendEmailActivity.this, RetrievePasswordNewPwdActivity.class);
                            // The field is read and normalized again, as in sendEmailCode, so the
                            // extra carries whatever the field holds when the reply arrives.
                            intent.putExtra("email", mRPEmailET.getText().toString().trim().replaceAll("\\s*", ""));
                            startActivity(intent);
                            // Closing here keeps back navigation from the next screen from
                            // returning to this one after the code was sent.
                            finish();
                        } else {//发送邮箱验证码失败
                            Toast.makeText(RetrievePasswordSendEmailActivity.this, "亲，发送验证码失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RetrievePasswordSendEmailActivity.this, "亲，网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Every message, including unknown what codes, is reported as handled.
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // The system back key leads to LoginActivity rather than the previous screen, then closes
        // this one.
        startActivity(new Intent(RetrievePasswordSendEmailActivity.this, LoginActivity.class));
        finish();
    }
}
