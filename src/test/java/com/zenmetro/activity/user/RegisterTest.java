/*
 * Runs registration from the login screen: the code is sent by email through the send-code button,
 * and the account is created with the submit button. The first test reads the code the server
 * recorded for the address and then logs in with the new account; the second walks the checks in
 * the order the screen makes them.
 */
package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertFalse;

import com.zenmetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Screens {

    private RegisterActivity openRegister() {
        LoginActivity login = login();
        // Registration is reached only from the login screen's register button.
        tap(login.findViewById(R.id.user_login_register_btn));
        return next(login, RegisterActivity.class);
    }

    @Test
    public void aNewBuyerRegistersWithTheMailedCodeAndLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.user_register_username_atv, "newbie");
        type(register, R.id.user_register_email_atv, "newbie@example.com");
        // After a successful send the button is disabled.
        tapUntilToast(register.findViewById(R.id.user_register_send_captcha_btn), "验证码发送成功，请注意查收");
        assertFalse(register.findViewById(R.id.user_register_send_captcha_btn).isEnabled());
        type(register, R.id.user_register_password_atv, "s3cret");
        type(register, R.id.user_register_verify_password_atv, "s3cret");
        // lastCode returns the code the server recorded for that address.
        type(register, R.id.user_register_captcha_atv, standIn.server.lastCode("newbie@example.com"));
        tapUntilToast(register.findViewById(R.id.user_register_submit_btn), "注册成功");
        finished(register);

        // Registration finishes its screen and starts the login screen.
        LoginActivity login = next(register, LoginActivity.class);
        logIn(login, "newbie", "s3cret", "登录成功");
        // Registration and login send the password in the request body, never in an address.
        assertFalse(standIn.server.asked().toString(), standIn.server.asked().toString().contains("s3cret"));
    }

    @Test
    public void theFieldChecksTakenNamesAndAWrongCodeStopTheRegistration() throws Exception {
        RegisterActivity register = openRegister();
        // The send-code button checks only the email: empty, then format, then whether the address
        // is taken.
        tapUntilToast(register.findViewById(R.id.user_register_send_captcha_btn), "邮箱不能为空");
        type(register, R.id.user_register_email_atv, "not-an-email");
        tapUntilToast(register.findViewById(R.id.user_register_send_captcha_btn), "邮箱格式不正确");
        type(register, R.id.user_register_email_atv, "demo@example.com");
        tapUntilToast(register.findViewById(R.id.user_register_send_captcha_btn), "邮箱已存在，请登录或换新邮箱继续注册");

        // The submit button checks the name, whether the name is taken, the password, then whether
        // the two passwords match.
        tapUntilToast(register.findViewById(R.id.user_register_submit_btn), "用户名不能为空");
        type(register, R.id.user_register_username_atv, "demo");
        tapUntilToast(register.findViewById(R.id.user_register_submit_btn), "用户名已存在，请登录或换新用户名继续注册");
        type(register, R.id.user_register_username_atv, "newbie");
        tapUntilToast(register.findViewById(R.id.user_register_submit_btn), "密码不能为空");
        type(register, R.id.user_register_password_atv, "s3cret");
        type(register, R.id.user_register_verify_password_atv, "other");
        tapUntilToast(register.findViewById(R.id.user_register_submit_btn), "重复密码与密码不一致");
        type(register, R.id.user_register_verify_password_atv, "s3cret");
        // A valid new address and a sent code are needed before a wrong code can be refused.
        type(register, R.id.user_register_email_atv, "newbie@example.com");
        tapUntilToast(register.findViewById(R.id.user_register_send_captcha_btn), "验证码发送成功，请注意查收");
        type(register, R.id.user_register_captcha_atv, "wrong");
        tapUntilToast(register.findViewById(R.id.user_register_submit_btn), "验证码失效或填写错误");
        assertFalse(register.isFinishing());
    }
}
