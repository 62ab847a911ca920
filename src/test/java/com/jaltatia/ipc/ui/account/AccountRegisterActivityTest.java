/*
 * Tests the registration flow reached from the login screen's register link. One activity runs
 * three steps: the account step, the verify-code step and the password step. Helpers open it with
 * an account typed, switch to email mode, tick the agreement, confirm the send dialog and enter
 * codes. The cases cover a full registration into MainActivity with its funnel record, refusals on
 * the account step, a wrong code, an account taken between steps that returns to login with both
 * fields filled, and recreation on the verify step.
 */
package com.jaltatia.ipc.ui.account;

import static com.jaltatia.ipc.ui.account.AccountLoginActivityTest.*;
import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.StandInCloud;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountRegisterActivityTest {
    private static final String NEW_USER = "new@example.com";

    /** The login screen with the account typed, then its register link: the account step. */
    private static Activity register(Activity login, String account) {
        // The account is typed on the login screen with an empty password; the register link is
        // expected to carry it over to the account field.
        type(login, account, "");
        tap(login, R.id.account_login_register_tv);
        Activity register = next(0);
        assertTrue(register instanceof AccountRegisterActivity);
        return register;
    }

    /**
     * Fields are combined edit-text widgets. Tests read their text from the widget and write
     * through its inner edit text.
     */
    private static TPCommonEditTextCombine field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Email mode, the agreement ticked, register: the code is sent after the confirm dialog. */
    private static void sendCode(Activity register) {
        // The switch tap selects email mode. Without it the account step treats the input as a
        // phone number, as accountStepRefusesWrongKindAndRegisteredAccounts shows.
        tap(register, R.id.account_register_switch_layout);
        tap(register, R.id.account_register_checkbox);
        tap(register, R.id.account_register_register_tv);
        tapDialog(TipsDialog.BUTTON_CONFIRM);
    }

    /**
     * Fills the verify step's code field and taps its next button; whether the flow moves on
     * depends on the code.
     */
    private static void verify(Activity register, String code) {
        ((TextView) register.findViewById(R.id.account_register_verify_code_et)).setText(code);
        tap(register, R.id.account_register_verify_next_tv);
    }

    @Test
    public void newAccountRegistersAndLogsIntoMain() {
        Activity register = register(loginScreen(), NEW_USER);
        assertEquals(NEW_USER, field(register, R.id.account_register_account_et).getText());
        sendCode(register);
        assertEquals(NEW_USER, ((TextView) register.findViewById(R.id.account_register_verify_account_tv)).getText().toString());
        // The code from sentCode() is the one the verify step accepts, so the password step
        // follows.
        verify(register, sentCode());
        field(register, R.id.account_register_pwd_et).getClearEditText().setText("Newpass123");
        tap(register, R.id.account_register_pwd_finish_tv);
        assertTrue(next(0) instanceof MainActivity);
        assertTrue(register.isFinishing());
        assertEquals(NEW_USER, IpcApplication.instance.getAppContext().getUsername());
        // The screen is destroyed before the recorder is read. The assertion below expects the
        // register funnel to be queued first by then.
        destroy(register);
        // the register funnel: both steps' phases, then the result
        String funnel = StandInCloud.get().recorder.queued.get(0);
        // The pattern pins the funnel name, both steps' phases with result 0, the overall result
        // 0, email as the account type and one code sent.
        assertTrue(funnel, funnel.matches("funnel \\[Kernel.Register , 0 RegisterAccountInfo .*, 0 RegisterSettingPassword .*] result 0 \\{accountType=email, verifyCodeCount=1}"));
    }

    @Test
    public void accountStepRefusesWrongKindAndRegisteredAccounts() {
        Activity register = register(loginScreen(), NEW_USER);
        // Without the mode switch, the email account is refused as a phone number, and the refusal
        // shows under the account field.
        tap(register, R.id.account_register_checkbox);
        tap(register, R.id.account_register_register_tv);
        assertEquals(app().getString(R.string.account_please_input_right_phone),
                field(register, R.id.account_register_account_et).getUnderHintTv().getText().toString());
        // An account already registered, in email mode, gets the registered toast and never
        // reaches the verify step, whose code field is absent.
        field(register, R.id.account_register_account_et).getClearEditText().setText("demo@example.com");
        tap(register, R.id.account_register_switch_layout);
        tap(register, R.id.account_register_register_tv);
        assertEquals(app().getString(R.string.loading_tips_account_registered), toast());
        assertNull(register.findViewById(R.id.account_register_verify_code_et));
    }

    @Test
    public void wrongCodeStaysOnTheVerifyStep() {
        Activity register = register(loginScreen(), NEW_USER);
        sendCode(register);
        // Same trick as in the forget test: whichever of the two strings differs from the sent
        // code is typed, so the code is always wrong.
        verify(register, "000000".equals(sentCode()) ? "111111" : "000000");
        assertEquals("The verification code is incorrect.", toast());
        // The password step's field does not exist, so the flow stayed on the verify step.
        assertNull(register.findViewById(R.id.account_register_pwd_et));
    }

    @Test
    public void accountTakenMeanwhileReturnsToLoginFilledIn() {
        Activity login = loginScreen();
        Activity register = register(login, NEW_USER);
        sendCode(register);
        String code = sentCode();
        verify(register, code);
        // The same account is registered directly through the context with the same code, so the
        // screen's own registration finds it taken.
        IpcApplication.instance.getAppContext().cloudReqRegister(NEW_USER, "Other5678", code);
        idle(0);
        field(register, R.id.account_register_pwd_et).getClearEditText().setText("Newpass123");
        tap(register, R.id.account_register_pwd_finish_tv);
        assertTrue(register.isFinishing());
        // The finished register screen's result is handed to the login screen. The login screen
        // must then show the account and the password typed on the password step.
        returnResult(register, login);
        assertEquals(NEW_USER, ((TextView) login.findViewById(R.id.account_auto_complete_tv)).getText().toString());
        assertEquals("Newpass123", field(login, R.id.account_login_pwd_et).getText());
    }

    @Test
    public void turningTheScreenOnTheVerifyStepReturnsToTheAccountStepAlone() {
        loginScreen();
        // The register screen is built by hand with the account extra so its controller can
        // recreate it. The login screen from loginScreen() is not used afterwards.
        ActivityController<AccountRegisterActivity> controller = Robolectric.buildActivity(AccountRegisterActivity.class,
                new Intent(app(), AccountRegisterActivity.class).putExtra("account_id", NEW_USER)).setup();
        sendCode(controller.get());
        // Recreating on the verify step must come back on the account step with no verify views. A
        // second send with another account then carries that account through to login.
        Activity register = controller.recreate().get();
        idle(0);
        assertNull(register.findViewById(R.id.account_register_verify_code_et));
        assertShown(register, true, R.id.account_register_account_et);
        field(register, R.id.account_register_account_et).getClearEditText().setText("other@example.com");
        sendCode(register);
        assertEquals("other@example.com", ((TextView) register.findViewById(R.id.account_register_verify_account_tv)).getText().toString());
        verify(register, sentCode());
        field(register, R.id.account_register_pwd_et).getClearEditText().setText("Newpass123");
        tap(register, R.id.account_register_pwd_finish_tv);
        assertTrue(next(0) instanceof MainActivity);
        assertEquals("other@example.com", IpcApplication.instance.getAppContext().getUsername());
    }
}
