/*
 * Boots the app under Robolectric from its launch screen and follows each start path. The paths
 * are the first-start agreement and phone-state permission leading to the guide and login, a saved
 * account going straight to the main screen, a stale saved password falling back to login, the
 * fingerprint check, and a newer agreement read from a locally served index. Each test first sets
 * stored state with agreed, savedLogin or the app context, then launches. It taps dialogs in the
 * order the boot screen shows them and takes each following screen from next. Preferences under
 * fixed keys are read back to see what the boot screen recorded.
 */
package com.jaltatia.ipc.ui.main;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.account.AccountFingerprintVerifyActivity;
import com.jaltatia.ipc.ui.account.AccountLoginActivity;
import com.jaltatia.ipc.ui.guide.AppGuideActivity;
import com.jaltatia.tphome.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppBootActivityTest {
    /**
     * One account, used both for the saved login and for the app-context calls, so the account ids
     * checked on the login screens match what was saved.
     */
    private static final String USER = "demo@example.com";
    private static final String PWD = "Demo1234";

    @Test
    public void firstStartAgreementThenGuideThenLoginScreen() {
        Activity boot = launch();
        assertNotNull(dialogText());
        // Confirming the first dialog is what stores has_show_user_protocol; the second confirm
        // below answers a different dialog.
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertTrue(AppPreferences.getBoolean(app(), "has_show_user_protocol", false));
        // the phone-state rationale, then the system's question
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        // The guide only follows once the permission request has been answered, here with a grant.
        answerPermissions(boot, true, Manifest.permission.READ_PHONE_STATE);
        Activity guide = next(5);
        assertTrue(guide instanceof AppGuideActivity);
        tap(guide, R.id.app_guide_pass_tv);
        Activity login = next(0);
        assertTrue(login instanceof AccountLoginActivity);
        // A login screen reached through the guide carries 102 in account_start_from_activity,
        // while the fingerprint path below expects 104.
        assertEquals(102, login.getIntent().getIntExtra("account_start_from_activity", 0));
    }

    @Test
    public void declinedAgreementAsksOnceMoreAndADeniedPermissionStillBoots() {
        Activity boot = launch();
        // Cancelling the agreement does not end the boot: a second dialog with
        // protocol_dialog_confirm_content follows, and confirming that one still records
        // acceptance.
        tapDialog(TipsDialog.BUTTON_CANCEL);
        assertEquals(app().getString(R.string.protocol_dialog_confirm_content), dialogText());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertTrue(AppPreferences.getBoolean(app(), "has_show_user_protocol", false));
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        // Denying phone state still stores permission_tips_known_phone_state, and the boot goes on
        // to the guide.
        answerPermissions(boot, false, Manifest.permission.READ_PHONE_STATE);
        assertTrue(AppPreferences.getBoolean(app(), "permission_tips_known_phone_state", false));
        assertTrue(next(5) instanceof AppGuideActivity);
    }

    @Test
    public void savedAccountLogsInToMain() {
        // With the agreement already stored no dialog blocks the launch, so the saved account
        // alone leads to MainActivity on the home tab with the app context logged in.
        agreed();
        savedLogin(USER, PWD);
        launch();
        Activity main = next(5);
        assertTrue(main instanceof MainActivity);
        assertEquals(MainActivity.TAB_HOME_INDEX, main.getIntent().getIntExtra(MainActivity.TAB_INDEX_EXTRA, -1));
        assertTrue(IpcApplication.instance.getAppContext().appIsLogin());
    }

    @Test
    public void refusedAutoLoginOpensLoginWithTheSavedAccount() {
        agreed();
        savedLogin(USER, PWD);
        // the password was reset elsewhere since
        IPCAppContext context = IpcApplication.instance.getAppContext();
        // The reset-code request and the reset with sentCode change the password away from PWD;
        // idle runs before launch so the stored password is already outdated when the boot screen
        // tries it.
        context.cloudReqSendResetPasswordVerifyCode(USER);
        context.cloudReqResetPassword(USER, "Other5678", sentCode());
        idle(0);
        launch();
        Activity login = next(5);
        assertTrue(login instanceof AccountLoginActivity);
        // The failed automatic login shows the cloud's message as a toast and hands the saved
        // account id to the login screen.
        assertEquals("The account or password is incorrect.", toast());
        assertEquals(USER, login.getIntent().getStringExtra("account_id"));
    }

    @Test
    public void fingerprintFirstWhenTheAccountUsesIt() {
        agreed();
        savedLogin(USER, PWD);
        // Turning on the biometric setting for USER, with a sensor present, makes the boot go to
        // the fingerprint check instead of logging in directly; fingerprintSensor returns the
        // shadow used to fake a match.
        IpcApplication.instance.getAppContext().AppConfigUpdateBiometricSetting(USER, true);
        ShadowFingerprintManager sensor = fingerprintSensor();
        Activity boot = launch();
        Activity verify = next(5);
        assertTrue(verify instanceof AccountFingerprintVerifyActivity);
        // A match finishes the verify screen, but its result must be handed back to the boot
        // screen with returnResult before the main screen starts.
        sensor.authenticationSucceeds();
        idle(0);
        assertTrue(verify.isFinishing());
        returnResult(verify, boot);
        assertTrue(next(5) instanceof MainActivity);
    }

    @Test
    public void passwordInsteadOfFingerprintOpensLoginWithTheAccountOnly() {
        agreed();
        savedLogin(USER, PWD);
        IpcApplication.instance.getAppContext().AppConfigUpdateBiometricSetting(USER, true);
        fingerprintSensor();
        launch();
        Activity verify = next(5);
        // Choosing password login instead opens login with 104, the account id and an empty
        // password extra.
        tap(verify, R.id.account_fingerprint_pwd_login_tv);
        Activity login = next(0);
        assertTrue(login instanceof AccountLoginActivity);
        assertEquals(104, login.getIntent().getIntExtra("account_start_from_activity", 0));
        assertEquals(USER, login.getIntent().getStringExtra("account_id"));
        assertEquals("", login.getIntent().getStringExtra("account_pwd"));
    }

    @Test
    public void newerAgreementFromTheIndexIsAskedOnTheNextStart() throws Exception {
        // Port 0 lets the system pick a free port; the index served from it gives the user
        // agreement version 2 and the privacy agreement version 1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] index = ("{\"userAgreement\":{\"versionCode\":2,\"agreementUrl\":\"http://127.0.0.1/user\"},"
                + "\"privacyAgreement\":{\"versionCode\":1,\"agreementUrl\":\"http://127.0.0.1/privacy\"}}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/agreementIndex.json", exchange -> {
            exchange.sendResponseHeaders(200, index.length);
            exchange.getResponseBody().write(index);
            exchange.close();
        });
        server.start();
        // The agreement.index.url property points the app at this server; its earlier value is
        // kept so finally can put it back.
        String property = System.getProperty("agreement.index.url");
        System.setProperty("agreement.index.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/agreementIndex.json");
        try {
            agreed();
            launch();
            // the index is written flag first, url last: wait for the url
            for (int i = 0; i < 300 && AppPreferences.getString(app(), "agreement_user_protocol_url", null) == null; i++) {
                Thread.sleep(100);
            }
            // The default of 1 makes this fail if the version was never written.
            assertEquals(2, AppPreferences.getInt(app(), "agreement_user_protocol_version", 1));
            assertEquals("http://127.0.0.1/user", AppPreferences.getString(app(), "agreement_user_protocol_url", null));
            // A second launch now opens an agreement dialog whose text begins with
            // protocol_update.
            launch();
            assertTrue(dialogText().startsWith(app().getString(R.string.protocol_update)));
        } finally {
            System.setProperty("agreement.index.url", property);
            server.stop(0);
        }
    }
}
