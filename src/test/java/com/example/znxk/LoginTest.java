/*
 * Exercises the SMS-code login on LoginActivity and the password login on LoginActivity2 against
 * the stub server. Helpers type into a field and tap a button. Each outcome is read from a toast,
 * from the activity started, or from the "token" preference that storedToken() returns, which is
 * "" when nothing was saved.
 */
package com.example.znxk;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.example.znxk.activity.LoginActivity;
import com.example.znxk.activity.LoginActivity2;
import com.example.znxk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    /**
     * A number the stub treats as a valid user; it also names the preferences file that holds the
     * send "time" for its code.
     */
    private static final String PHONE = "13800000001";

    private static Activity smsLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void sendCode(Activity screen, String phone) {
        type(screen, R.id.text_phoneNum, phone);
        screen.findViewById(R.id.button_sendCode).performClick();
    }

    private static void logIn(Activity screen, String code) {
        type(screen, R.id.text_code, code);
        screen.findViewById(R.id.button_login).performClick();
    }

    private static String storedToken() {
        return context().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void smsCodeLogsInAndOpensMain() {
        Activity screen = smsLogin();
        sendCode(screen, PHONE);
        waitForToast("发送验证码成功");
        Button send = screen.findViewById(R.id.button_sendCode);
        // Right after a successful send the button shows its countdown, here 59, and a second tap
        // during the countdown is refused locally.
        assertEquals("59", send.getText().toString());
        send.performClick();
        waitForToast("不能重复发送验证码");
        // the code comes by SMS only; the app neither gets nor keeps it
        assertFalse(context().getSharedPreferences(PHONE, Context.MODE_PRIVATE).contains("code"));
        // The code is read from what the stub server recorded as sent to this number.
        logIn(screen, server.sentCode(PHONE));
        assertStarted(MainActivity.class);
        assertFalse(storedToken().isEmpty());
        // Sixty seconds let the countdown run out, so the button shows its send label again.
        idleFor(60_000);
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void badInputAndRefusedAnswersGiveTheirMessages() {
        Activity screen = smsLogin();
        sendCode(screen, "");
        waitForToast("手机号码不能为空");
        // This eleven-digit number still fails the format check, while the next one passes it and
        // is refused by the server.
        sendCode(screen, "12345678901");
        waitForToast("请输入正确的手机号码");
        sendCode(screen, "13900000009");
        waitForToast("非内部用户");
        type(screen, R.id.text_phoneNum, PHONE);
        // Three digits fail the local length check; four digits that were never sent are refused
        // as a wrong code.
        logIn(screen, "123");
        waitForToast("验证码输入错误");
        logIn(screen, "1234");
        waitForToast("验证码错误");

        sendCode(screen, PHONE);
        waitForToast("发送验证码成功");
        String code = server.sentCode(PHONE);
        // Picks a four-digit code certain to differ from the one sent.
        logIn(screen, code.equals("0000") ? "1111" : "0000");
        waitForToast("验证码错误");
        // Backdating the send time by five minutes makes the right code count as expired; commit()
        // writes before the tap reads it.
        context().getSharedPreferences(PHONE, Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 5 * 60_000).commit();
        logIn(screen, code);
        waitForToast("验证码已过期,请重新获取验证码");

        // a new screen may send at once, and the server's flow control answers
        sendCode(smsLogin(), PHONE);
        waitForToast("验证码发送频繁,请稍后再试");
        assertTrue(storedToken().isEmpty());
    }

    @Test
    public void passwordLoginOpensMainAndRefusesAWrongPassword() {
        Activity sms = smsLogin();
        sms.findViewById(R.id.accent_pwd_login).performClick();
        assertStarted(LoginActivity2.class);
        // The link's intent is only checked, not carried out, so the password screen is built here
        // directly.
        Activity screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        screen.findViewById(R.id.button_login).performClick();
        waitForToast("用户名不能为空");
        type(screen, R.id.et_username, "zhangsan");
        screen.findViewById(R.id.button_login).performClick();
        waitForToast("密码不能为空");
        type(screen, R.id.et_password, "wrong");
        screen.findViewById(R.id.button_login).performClick();
        waitForToast("用户名或密码错误");
        // None of the refused attempts stored a token.
        assertTrue(storedToken().isEmpty());
        type(screen, R.id.et_password, "zs123456");
        screen.findViewById(R.id.button_login).performClick();
        assertStarted(MainActivity.class);
        assertFalse(storedToken().isEmpty());
        screen.findViewById(R.id.phone_login).performClick();
        assertStarted(LoginActivity.class);
    }
}
