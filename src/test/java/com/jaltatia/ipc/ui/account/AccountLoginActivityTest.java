/*
 * Tests the login screen through the AppRun helpers (loginScreen, tap, toast, next, idle and
 * others) and provides type() to the other account tests. The cases cover a successful login into
 * MainActivity's home tab, refused logins that keep the screen, the saved-account dropdown with
 * picking and deleting, the forgot-password link carrying the typed account, skipping login into
 * the mine tab, and the double back press from a full launch.
 */
package com.jaltatia.ipc.ui.account;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.ui.main.AppBootActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
    /**
     * Credentials that the default data file accepts; the success tests here log in with them.
     */
    private static final String USER = "demo@example.com";
    private static final String PWD = "Demo1234";

    /**
     * Package-visible so the forget and register tests fill the account field and the password
     * widget's inner edit text the same way.
     */
    static void type(Activity login, String user, String pwd) {
        ((TextView) login.findViewById(R.id.account_auto_complete_tv)).setText(user);
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_login_pwd_et)).getClearEditText().setText(pwd);
    }

    @Test
    public void loginOpensTheHomeTab() {
        Activity login = loginScreen();
        type(login, USER, PWD);
        tap(login, R.id.account_login_login_tv);
        assertEquals(app().getString(R.string.loading_tips_account_login_success), toast());
        Activity main = next(0);
        assertTrue(main instanceof MainActivity);
        // The login must ask MainActivity for the home tab. The default of -1 makes a missing
        // extra fail the check.
        assertEquals(MainActivity.TAB_HOME_INDEX, main.getIntent().getIntExtra(MainActivity.TAB_INDEX_EXTRA, -1));
        assertTrue(login.isFinishing());
        assertEquals(USER, IpcApplication.instance.getAppContext().getUsername());
    }

    @Test
    public void refusedLoginsStayWithTheirMessage() {
        Activity login = loginScreen();
        type(login, USER, "Wrong999");
        tap(login, R.id.account_login_login_tv);
        assertEquals("The account or password is incorrect.", toast());
        // An account string that is not a valid account gets the login error string from
        // resources, not the refusal text shown above.
        type(login, "no account", PWD);
        tap(login, R.id.account_login_login_tv);
        assertEquals(app().getString(R.string.account_login_error), toast());
        // Neither refused attempt may start an activity.
        assertNull(next(0));
        assertFalse(IpcApplication.instance.getAppContext().appIsLogin());
    }

    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        // A temporary file with two accounts replaces the data for this test only; the finally
        // block clears the property and deletes the file.
        File data = File.createTempFile("accounts", ".json");
        try (FileWriter out = new FileWriter(data)) {
            out.write("{\"accounts\":[{\"username\":\"a@example.com\",\"password\":\"Apass123\"},"
                    + "{\"username\":\"b@example.com\",\"password\":\"Bpass123\"}]}");
        }
        System.setProperty("stubs.devices", data.getPath());
        try {
            // Logging in as the first account and then the second leaves the second as the most
            // recent. That is why it is prefilled on the login screen after logout.
            savedLogin("a@example.com", "Apass123");
            savedLogin("b@example.com", "Bpass123");
            IpcApplication.instance.getAppContext().cloudReqLogout();
            Activity login = loginScreen();
            TextView account = login.findViewById(R.id.account_auto_complete_tv);
            assertEquals("b@example.com", account.getText().toString());
            tap(login, R.id.account_edit_text_right_packup_iv);
            ListView list = login.findViewById(R.id.account_login_list_view);
            assertEquals(View.VISIBLE, list.getVisibility());
            // Row 1 holds the older account. Clicking its name must fill the account field and
            // leave the password empty.
            list.getAdapter().getView(1, null, list).findViewById(R.id.account_history_name_tv).performClick();
            idle(1);
            assertEquals("a@example.com", account.getText().toString());
            assertEquals("", ((TPCommonEditTextCombine) login.findViewById(R.id.account_login_pwd_et)).getText());

            tap(login, R.id.account_edit_text_right_packup_iv);
            // Row 0's delete icon opens a confirm dialog. Only after the confirm button is the
            // entry gone from both the list adapter and the stored history, leaving the first
            // account.
            list.getAdapter().getView(0, null, list).findViewById(R.id.account_history_delete_iv).performClick();
            idle(0);
            tapDialog(TipsDialog.BUTTON_CONFIRM);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(1, IpcApplication.instance.getAppContext().AppConfigGetCloudLoginHistory().size());
            assertEquals("a@example.com", IpcApplication.instance.getAppContext().AppConfigGetCloudLoginHistory().get(0).getUsername());
        } finally {
            System.clearProperty("stubs.devices");
            data.delete();
        }
    }

    @Test
    public void forgotPasswordOpensTheResetWithTheAccount() {
        Activity login = loginScreen();
        type(login, USER, "");
        tap(login, R.id.account_login_forget_tv);
        Activity forget = next(0);
        assertTrue(forget instanceof AccountForgetActivity);
        assertEquals(USER, ((TextView) forget.findViewById(R.id.account_forget_account_et)).getText().toString());
    }

    @Test
    public void skipLoginOpensTheMineTab() {
        Activity login = loginScreen();
        tap(login, R.id.account_login_nologin_tv);
        Activity main = next(0);
        assertTrue(main instanceof MainActivity);
        assertEquals(MainActivity.TAB_MINE_INDEX, main.getIntent().getIntExtra(MainActivity.TAB_INDEX_EXTRA, -1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void backTwiceEndsTheApp() {
        agreed();
        // Here the login screen is reached by launching from the boot activity, with the agreement
        // step recorded first, rather than through loginScreen().
        Activity boot = launch();
        Activity login = next(5);
        back(login);
        assertEquals(app().getString(R.string.main_exit_app_tip), toast());
        // The second back press starts AppBootActivity as the exit route. Handing that intent back
        // to the boot activity through newIntent must make it finish.
        back(login);
        android.content.Intent exit = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(AppBootActivity.class.getName(), exit.getComponent().getClassName());
        newIntent(boot, exit);
        assertTrue(boot.isFinishing());
    }
}
