/*
 * Tests the password-reset screen reached from the login screen, using the AppRun helpers and
 * type() from AccountLoginActivityTest. The success path sends a code, enters the code from
 * sentCode() and a new password, and expects the success toast and the screen to finish. It then
 * logs in with the new password and reaches MainActivity. The failure path first enters a code
 * that cannot match the sent one, then a one-character password, and the screen must stay open.
 */
package com.jaltatia.ipc.ui.account;

import static com.jaltatia.ipc.ui.account.AccountLoginActivityTest.*;
import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountForgetActivityTest {

    /**
     * Types the account with an empty password, taps the forget link, and returns the activity
     * that the link started.
     */
    private static Activity forgetScreen(Activity login) {
        type(login, "demo@example.com", "");
        tap(login, R.id.account_login_forget_tv);
        return next(0);
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        Activity login = loginScreen();
        Activity forget = forgetScreen(login);
        tap(forget, R.id.account_forget_send_tv);
        assertEquals(app().getString(R.string.account_forget_code_sent), toast());
        ((TextView) forget.findViewById(R.id.account_forget_code_et)).setText(sentCode());
        ((TextView) forget.findViewById(R.id.account_forget_pwd_et)).setText("Fresh5678");
        tap(forget, R.id.account_forget_finish_tv);
        assertEquals(app().getString(R.string.account_forget_reset_success), toast());
        assertTrue(forget.isFinishing());
        // The login screen is still alive behind the finished reset screen, so it is reused to log
        // in with the new password.
        type(login, "demo@example.com", "Fresh5678");
        tap(login, R.id.account_login_login_tv);
        assertTrue(next(0) instanceof MainActivity);
    }

    @Test
    public void wrongCodeOrWeakPasswordChangesNothing() {
        Activity forget = forgetScreen(loginScreen());
        tap(forget, R.id.account_forget_send_tv);
        ((TextView) forget.findViewById(R.id.account_forget_code_et)).setText("000000".equals(sentCode()) ? "111111" : "000000");
        ((TextView) forget.findViewById(R.id.account_forget_pwd_et)).setText("Fresh5678");
        // The code typed above is whichever of two six-digit strings differs from the sent one, so
        // it never matches. If the sent code is "000000", "111111" is typed instead.
        tap(forget, R.id.account_forget_finish_tv);
        assertEquals("The verification code is incorrect.", toast());
        ((TextView) forget.findViewById(R.id.account_forget_pwd_et)).setText("1");
        tap(forget, R.id.account_forget_finish_tv);
        // With a one-character password, the toast is some message other than the code error. Its
        // exact text is not pinned, but the screen must still not finish.
        assertNotEquals("The verification code is incorrect.", toast());
        assertFalse(forget.isFinishing());
    }
}
