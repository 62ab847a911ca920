/*
 * Drives the mine tab of the main screen under Robolectric. setUp requests a login for one account
 * through the app context, starts MainActivity and clicks the mine tab, so every test begins
 * there. Each test then opens a row with row() and checks what follows: the screen that opens, the
 * dialogs and sheets it shows, the intents it starts and the state the app context keeps. The
 * helpers sheet, loaded and tap read the newest dialog fragment, the URL a web view asked for and
 * a view found by its visible text. login() sends a fresh login request and waits for its event.
 */
package com.jaltatia.ipc.ui.mine;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.TerminalLoginLogBean;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.account.AccountLoginActivity;
import com.jaltatia.ipc.ui.account.AccountMineActivity;
import com.jaltatia.ipc.ui.account.AccountModifyActivity;
import com.jaltatia.ipc.ui.account.AccountQrcodeActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.widget.linkage.SingleSettingItemView;
import com.jaltatia.tphome.R;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The mine tab's rows, logged in as the stand-in's demo account. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * Account used by setUp's login and compared against the name on the account page, the
     * biometric setting key and the server-test dialog text.
     */
    private static final String USER = "demo@example.com";
    private IPCAppContext ctx;
    private MainActivity main;

    @Before
    public void setUp() {
        // The login is requested and idled before MainActivity starts, and the mine tab is clicked
        // and idled last, so ctx and main are set anew before every test.
        IpcApplication.instance.initApp();
        ctx = IpcApplication.instance.getAppContext();
        ctx.cloudReqLogin(USER, "Demo1234");
        idle(0);
        main = (MainActivity) start(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.main_activity_tab_mine_layout).performClick();
        idle(0);
    }

    /**
     * Clicks the view with this id on the main screen and returns the activity next(1) reports, so
     * callers get the screen that row opened.
     */
    private Activity row(int id) {
        main.findViewById(id).performClick();
        return next(1);
    }

    @Test
    public void accountPageShowsTheAccountAndLogoutOpensLogin() {
        Activity account = row(R.id.mine_menu_account_layout);
        assertEquals(USER, ((TextView) account.findViewById(R.id.account_mine_name_tv)).getText().toString());
        // After the logout confirm dialog is tapped, next(2) must be the login screen and the
        // context must no longer report a login.
        account.findViewById(R.id.account_mine_logout_layout).performClick();
        idle(0);
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertTrue(next(2) instanceof AccountLoginActivity);
        assertFalse(ctx.appIsLogin());
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        Activity modify = passwordForm();
        TPCommonEditTextCombine pwd = modify.findViewById(R.id.account_modify_pwd_et);
        // The form takes two submits through the same field: the first carries the old password
        // and the second the new one.
        pwd.getClearEditText().setText("Demo1234");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        pwd.getClearEditText().setText("Fresh5678");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        idle(2);
        // The test expects result code 1 from the form. Afterwards the old password must fail,
        // which is any non-zero answer, and the new one must return 0.
        assertEquals(1, shadowOf(modify).getResultCode());
        assertNotEquals(0, login("Demo1234"));
        assertEquals(0, login("Fresh5678"));
    }

    @Test
    public void passwordFormRefusesAWrongOldAndAShortNewPassword() {
        Activity modify = passwordForm();
        TPCommonEditTextCombine pwd = modify.findViewById(R.id.account_modify_pwd_et);
        TextView error = pwd.findViewById(R.id.common_edit_text_bottom_tv);
        // A wrong old password puts the incorrect-password text in the field's bottom line and
        // reveals the forget link, and the right one hides the link again.
        pwd.getClearEditText().setText("Wrong999");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        assertEquals(modify.getString(R.string.account_old_pwd_incorrect), error.getText().toString());
        assertShown(modify, true, R.id.account_modify_forget_tv);
        pwd.getClearEditText().setText("Demo1234");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        assertShown(modify, false, R.id.account_modify_forget_tv);
        // With the old password accepted, "abc" is checked as the new password. The expected error
        // is whatever the context's sanity check returns for that input under the newCloudPassword
        // and modifyCloudPassword keys, so the message is not written into the test.
        pwd.getClearEditText().setText("abc");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        idle(1);
        assertEquals(ctx.cloudSanityCheck("abc", "newCloudPassword", "modifyCloudPassword").errorMsg, error.getText().toString());
        // The refused change leaves the old password working.
        assertEquals(0, login("Demo1234"));
    }

    private Activity passwordForm() {
        // Opens the account page, then its password row, and checks the screen is
        // AccountModifyActivity before handing it back.
        row(R.id.mine_menu_account_layout).findViewById(R.id.account_mine_pwd_layout).performClick();
        Activity modify = next(1);
        assertTrue(modify instanceof AccountModifyActivity);
        return modify;
    }

    /** The last answer to a login request: 0 logged in. */
    private int login(String password) {
        // request[0] holds the request id and request[1] the answer; the array lets the anonymous
        // handler write both, and MIN_VALUE stays if no matching event arrives while idling.
        final int[] request = {0, Integer.MIN_VALUE};
        IPCAppEvent.AppEventHandler handler = new IPCAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(IPCAppEvent.AppEvent event) {
                // Only events whose id matches the request are taken, so other app events during
                // idle(1) are ignored; a later matching event overwrites an earlier one.
                if (event.id == request[0]) {
                    request[1] = event.param0;
                }
            }
        };
        // The handler is registered before the request is sent and removed after idling, so it
        // does not outlive this call.
        ctx.registerEventListener(handler);
        request[0] = ctx.cloudReqLogin(USER, password);
        idle(1);
        ctx.unregisterEventListener(handler);
        return request[1];
    }

    @Test
    public void qrCodeIsSavedAsAnImage() {
        // the account page's producer hides the QR row; the page's starter opens it
        AccountQrcodeActivity.start(row(R.id.mine_menu_account_layout));
        Activity qr = next(1);
        try {
            qr.findViewById(R.id.title_bar_right_iv).performClick();
        } catch (NullPointerException e) {
            // the file is written first; Robolectric's ImageDecoder cannot read it back for MediaStore
        }
        // The image is looked for in the Surveillance folder of external storage; exactly one file
        // must be there, and it must decode to a bitmap 800 pixels wide.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Surveillance").listFiles();
        assertEquals(1, saved.length);
        assertEquals(800, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void aboutsShareRowSharesTheInvitation() {
        // The package is installed before the about page opens, because the test then taps that
        // platform's entry in the share sheet. The share library's SHARED list is cleared so only
        // this test's share is counted.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app().getPackageManager()).installPackage(weibo);
        ShareAction.SHARED.clear();
        Activity about = row(R.id.mine_menu_about_layout);
        about.findViewById(R.id.share_to_friends_relativeLayout).performClick();
        sheet(about).findViewById(R.id.share_for_social_weibo_ll).performClick();
        idle(0);
        assertEquals(1, ShareAction.SHARED.size());
        assertTrue(ShareAction.SHARED.get(0).startsWith("SINA"));
    }

    @Test
    public void accountSafetyTurnsFingerprintLoginOnAndOff() {
        // The fingerprint feature, detected hardware and one enrolled fingerprint are all set
        // before the account-safety page opens.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity safety = row(R.id.mine_menu_account_safety_layout);
        // the switch sits in the fingerprint row, which hides it with the row
        assertEquals(safety.findViewById(R.id.mine_fingerprint_login_layout), safety.findViewById(R.id.mine_fingerprint_login_switch).getParent());
        // Turning the switch on needs a successful authentication before the setting is stored,
        // while turning it off goes through a confirm dialog instead.
        safety.findViewById(R.id.mine_fingerprint_login_switch).performClick();
        idle(0);
        sensor.authenticationSucceeds();
        idle(0);
        assertTrue(ctx.AppConfigGetBiometricSetting(USER));
        safety.findViewById(R.id.mine_fingerprint_login_switch).performClick();
        idle(0);
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertFalse(ctx.AppConfigGetBiometricSetting(USER));
    }

    @Test
    public void accountSafetyOpensOnAPhoneWithoutASensorWhileFingerprintLoginIsStoredOn() {
        // turned on by an earlier run; this phone has no fingerprint sensor
        ctx.AppConfigUpdateBiometricSetting(USER, true);
        Activity safety = row(R.id.mine_menu_account_safety_layout);
        assertTrue(safety instanceof MineAccountSafetyActivity);
        // With no sensor the fingerprint row is hidden and the stored true setting reads back
        // false, so opening the page resets it.
        assertShown(safety, false, R.id.mine_fingerprint_login_layout);
        assertFalse(ctx.AppConfigGetBiometricSetting(USER));
    }

    @Test
    public void feedbackIsSentOnlyWithAValidPhoneNumber() {
        // no row of this version opens the feedback screen
        Activity feedback = start(new Intent(app(), MineFeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.feedback_input_edt)).setText("The plug does not answer");
        ((EditText) feedback.findViewById(R.id.feedback_phone_edt)).setText("12ab");
        // The title bar's right text acts as the send button. A phone number of "12ab" must toast
        // the text of the context's phone check, and a ten-digit number must toast the success
        // tip.
        feedback.findViewById(R.id.title_bar_right_tv).performClick();
        idle(1);
        assertEquals(ctx.sanityCheckPhoneNumber("12ab").errorMsg, toast());
        ((EditText) feedback.findViewById(R.id.feedback_phone_edt)).setText("5551234567");
        feedback.findViewById(R.id.title_bar_right_tv).performClick();
        idle(1);
        assertEquals(feedback.getString(R.string.feedback_submit_success_tips), toast());
    }

    /** The dialog of the last support DialogFragment the activity shows. */
    private static android.app.Dialog sheet(Activity activity) {
        // Idles first so a dialog fragment shown by the last click is attached. The last fragment
        // in the manager's list is taken as the newest, and a fragment there that is not a
        // DialogFragment fails the cast.
        idle(0);
        List<androidx.fragment.app.Fragment> shown = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
    }

    /** The URL the page's web view loads (asked for only, never fetched), once it says it is done. */
    private static String loaded(Activity page, int webViewId) {
        // The chrome client, when the page set one, is told progress reached 100 before the last
        // loaded URL is read; pages without a chrome client are read as they are.
        WebView web = page.findViewById(webViewId);
        if (shadowOf(web).getWebChromeClient() != null) {
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void logoffPageTurnsItsPhoneAndEmailLinksIntoDialAndCopy() {
        row(R.id.mine_menu_account_layout).findViewById(R.id.account_mine_logoff_layout).performClick();
        Activity logoff = next(1);
        assertEquals("https://service.example/accountoff", loaded(logoff, R.id.account_agreement_webview));
        WebView web = logoff.findViewById(R.id.account_agreement_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the page's client handles the tel: link itself. It then shows a
        // sheet whose text names the number, and tapping that text starts a dial intent for it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4005550100"));
        TextView contact = sheet(logoff).findViewById(R.id.dialogLogOffContactTv);
        assertEquals(logoff.getString(R.string.account_logoff_phone_dialog_content, "4005550100"), contact.getText().toString());
        contact.performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4005550100", dial.getDataString());
        // A mailto: link is handled too, and tapping the sheet's text copies the address to the
        // clipboard and shows a toast. An https link on the same site returns false, so the web
        // view loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:off@example.com"));
        sheet(logoff).findViewById(R.id.dialogLogOffContactTv).performClick();
        idle(0);
        assertEquals("off@example.com", app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(logoff.getString(R.string.account_logoff_copy_email_toast), toast());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://service.example/accountoff/form"));
    }

    @Test
    public void agreementsAndPermissionPagesOpenWhatTheyShould() throws Exception {
        Activity about = row(R.id.mine_menu_about_layout);
        about.findViewById(R.id.about_service_protocol_layout).performClick();
        assertEquals("http://src.cloud.example/agreement.html", loaded(next(1), R.id.account_agreement_webview));
        about.findViewById(R.id.about_privacy_policy_layout).performClick();
        assertEquals("http://src.cloud.example/privacyagreement.html", loaded(next(1), R.id.account_agreement_webview));

        // Camera is granted and the other three are denied. Of the four rows, only index 2
        // (camera) shows the already-granted summary, and the rest show the go-to-settings text.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.USE_FINGERPRINT);
        Activity permissions = row(R.id.mine_menu_permission_layout);
        RecyclerView list = permissions.findViewById(R.id.rv_permissions);
        String[] pages = {"location", "mobileInfo", "camera", "touchID"};
        for (int i = 0; i < pages.length; i++) {
            // getChildAt needs all four rows laid out as children of the recycler view, in the
            // order of pages.
            View item = list.getChildAt(i);
            assertEquals(permissions.getString(i == 2 ? R.string.permission_already_granted : R.string.common_go_setting),
                    ((SingleSettingItemView) item.findViewById(R.id.ssiv_permission)).getSummary().toString());
            TextView detail = item.findViewById(R.id.permission_go_detail_tv);
            ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class)[0].onClick(detail);
            assertEquals("file:///android_asset/permission/" + pages[i] + ".html", loaded(next(1), R.id.account_agreement_webview));
            // Opening the asset checks that the HTML file the URL names is packaged; a missing
            // file throws and fails the test.
            app().getAssets().open("permission/" + pages[i] + ".html").close();
        }
        // Clicking the first row must start the system app-details settings screen.
        list.getChildAt(0).findViewById(R.id.ssiv_permission).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutOpensTheSiteDialsTheHotlineAndShowsTheServerTest() {
        Activity about = row(R.id.mine_menu_about_layout);
        about.findViewById(R.id.about_official_web_tv).performClick();
        assertEquals("https://www.vendor.example/", loaded(next(1), R.id.mine_webview));
        about.findViewById(R.id.about_service_hotline_tv).performClick();
        // The hotline opens a sheet whose call row starts a dial intent with the number from the
        // tel_hotline string.
        sheet(about).findViewById(R.id.call_linearLayout).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(R.string.tel_hotline), dial.getDataString());
        // The server-test row shows a dialog whose text must include the logged-in account; the
        // text is also the assertion message, so a failure prints it.
        about.findViewById(R.id.about_test_server_layout).performClick();
        idle(1);
        assertTrue(dialogText(), dialogText().contains("logged in as " + USER));
    }

    /** The hotline sheet open as the screen turns: no sheet whose buttons do nothing is left. */
    @Test
    public void theHotlineSheetClosesAsTheScreenTurns() {
        Activity about = row(R.id.mine_menu_about_layout);
        about.findViewById(R.id.about_service_hotline_tv).performClick();
        idle(0);
        assertTrue(((FragmentActivity) recreate(about)).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    /** About as a user reads it: each label, tapped, opens what it names. */
    @Test
    public void aboutsLabelsOpenWhatTheyName() {
        Activity about = row(R.id.mine_menu_about_layout);
        // "User agreement" and "Terms of service" both lead to the same agreement URL.
        tap(about.getWindow().getDecorView(), "User agreement");
        assertEquals("http://src.cloud.example/agreement.html", loaded(next(1), R.id.account_agreement_webview));
        tap(about.getWindow().getDecorView(), "Terms of service");
        assertEquals("http://src.cloud.example/agreement.html", loaded(next(1), R.id.account_agreement_webview));
        tap(about.getWindow().getDecorView(), "Official website");
        assertEquals("https://www.vendor.example/", loaded(next(1), R.id.mine_webview));
        tap(about.getWindow().getDecorView(), "Service hotline");
        // The call label is looked up in the sheet's own window, since a dialog's views are not in
        // the about page's view tree.
        tap(sheet(about).getWindow().getDecorView(), "Call service hotline");
        assertEquals(Intent.ACTION_DIAL, shadowOf(app()).getNextStartedActivity().getAction());
    }

    /** Taps the one shown text that holds these words, or the row around it that takes the tap. */
    private static void tap(View screen, String words) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the words, ignoring case. The words must
        // match exactly one view, or the assertion, labelled with the words, fails.
        screen.findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(words, 1, found.size());
        View view = found.get(0);
        // Walks up the parents to the first clickable view; if none is clickable, it reaches the
        // decor view, whose parent is not a View, and the cast throws.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void loginHistoryListsTheLoginsTheCloudKeeps() {
        // the account-safety producer hides the row; its click opens the history
        row(R.id.mine_menu_account_safety_layout).findViewById(R.id.mine_login_history_layout).performClick();
        ListView list = next(1).findViewById(R.id.mine_terminal_login_logs_lv);
        // The expected entry is the first log the context returns, with time and terminal name
        // joined by two spaces; the list must hold that one entry only.
        TerminalLoginLogBean login = ctx.cloudGetTerminalLoginLogs().get(0);
        assertEquals(1, list.getCount());
        assertEquals(login.loginTime + "  " + login.terminalName, list.getItemAtPosition(0));
    }
}
