/*
 * Runs the two-step password reset from the login screen. Step one takes a registered email and
 * sends a code, then step two takes the code and the new password twice. The first test uses the
 * code the server recorded and logs in with the new password; the second checks refusals on each
 * step.
 */
package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertFalse;

import com.zenmetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest extends Screens {

    private RetrievePasswordSendEmailActivity openStepOne() {
        LoginActivity login = login();
        tap(login.findViewById(R.id.user_login_retrieve_password_btn));
        return next(login, RetrievePasswordSendEmailActivity.class);
    }

    /**
     * Only a known address moves on; step one finishes and starts step two.
     */
    private RetrievePasswordNewPwdActivity stepTwo(RetrievePasswordSendEmailActivity stepOne) throws Exception {
        type(stepOne, R.id.retrieve_password_email_et, "demo@example.com");
        tap(stepOne.findViewById(R.id.retrieve_password_next_btn));
        finished(stepOne);
        return next(stepOne, RetrievePasswordNewPwdActivity.class);
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatLogsIn() throws Exception {
        RetrievePasswordNewPwdActivity stepTwo = stepTwo(openStepOne());
        type(stepTwo, R.id.retrieve_password_new_email_code_et, standIn.server.lastCode("demo@example.com"));
        type(stepTwo, R.id.retrieve_password_new_new_password_et, "newpass");
        type(stepTwo, R.id.retrieve_password_new_repeat_password_et, "newpass");
        tapUntilToast(stepTwo.findViewById(R.id.retrieve_password_new_submit_btn), "更改密码成功");
        finished(stepTwo);

        LoginActivity login = next(stepTwo, LoginActivity.class);
        // Only the new password is tried; the old one would be "123456".
        logIn(login, "demo", "newpass", "登录成功");
    }

    @Test
    public void badAddressesUnknownAccountsAndWrongCodesAreRefused() throws Exception {
        RetrievePasswordSendEmailActivity stepOne = openStepOne();
        tapUntilToast(stepOne.findViewById(R.id.retrieve_password_next_btn), "亲，请输入注册邮箱");
        type(stepOne, R.id.retrieve_password_email_et, "demo at example");
        tapUntilToast(stepOne.findViewById(R.id.retrieve_password_next_btn), "亲，邮箱格式不正确");
        type(stepOne, R.id.retrieve_password_email_et, "nobody@example.com");
        tapUntilToast(stepOne.findViewById(R.id.retrieve_password_next_btn), "亲，发送验证码失败，请稍后再试");
        // An unknown account keeps step one open, so the same screen is reused below with a known
        // address.
        assertFalse(stepOne.isFinishing());

        RetrievePasswordNewPwdActivity stepTwo = stepTwo(stepOne);
        // An empty code is refused first.
        tapUntilToast(stepTwo.findViewById(R.id.retrieve_password_new_submit_btn), "请输入验证码");
        type(stepTwo, R.id.retrieve_password_new_email_code_et, "wrong");
        type(stepTwo, R.id.retrieve_password_new_new_password_et, "newpass");
        type(stepTwo, R.id.retrieve_password_new_repeat_password_et, "other");
        // The mismatch is caught before the wrong code is sent.
        tapUntilToast(stepTwo.findViewById(R.id.retrieve_password_new_submit_btn), "重复密码与新密码不一致");
        type(stepTwo, R.id.retrieve_password_new_repeat_password_et, "newpass");
        // Only the server refuses the wrong code, and step two stays open.
        tapUntilToast(stepTwo.findViewById(R.id.retrieve_password_new_submit_btn), "更改密码失败，请稍后重试");
        assertFalse(stepTwo.isFinishing());
    }
}
