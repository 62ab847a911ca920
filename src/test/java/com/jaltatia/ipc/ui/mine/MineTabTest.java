package com.jaltatia.ipc.ui.mine;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.account.AccountLoginActivity;
import com.jaltatia.ipc.ui.account.AccountMineActivity;
import com.jaltatia.ipc.ui.account.AccountModifyActivity;
import com.jaltatia.ipc.ui.account.AccountQrcodeActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;

/** The mine tab's rows, logged in as the stand-in's demo account. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private static final String USER = "demo@example.com";
    private IPCAppContext ctx;
    private MainActivity main;

    @Before
    public void setUp() {
        IpcApplication.instance.initApp();
        ctx = IpcApplication.instance.getAppContext();
        ctx.cloudReqLogin(USER, "Demo1234");
        idle(0);
        main = (MainActivity) start(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.main_activity_tab_mine_layout).performClick();
        idle(0);
    }

    private Activity row(int id) {
        main.findViewById(id).performClick();
        return next(1);
    }

    @Test
    public void accountPageShowsTheAccountAndLogoutOpensLogin() {
        Activity account = row(R.id.mine_menu_account_layout);
        assertEquals(USER, ((TextView) account.findViewById(R.id.account_mine_name_tv)).getText().toString());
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
        pwd.getClearEditText().setText("Demo1234");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        pwd.getClearEditText().setText("Fresh5678");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        idle(2);
        assertEquals(1, shadowOf(modify).getResultCode());
        assertNotEquals(0, login("Demo1234"));
        assertEquals(0, login("Fresh5678"));
    }

    @Test
    public void passwordFormRefusesAWrongOldAndAShortNewPassword() {
        Activity modify = passwordForm();
        TPCommonEditTextCombine pwd = modify.findViewById(R.id.account_modify_pwd_et);
        TextView error = pwd.findViewById(R.id.common_edit_text_bottom_tv);
        pwd.getClearEditText().setText("Wrong999");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        assertEquals(modify.getString(R.string.account_old_pwd_incorrect), error.getText().toString());
        pwd.getClearEditText().setText("Demo1234");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        pwd.getClearEditText().setText("abc");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        idle(1);
        assertEquals(ctx.cloudSanityCheck("abc", "newCloudPassword", "modifyCloudPassword").errorMsg, error.getText().toString());
        assertEquals(0, login("Demo1234"));
    }

    private Activity passwordForm() {
        row(R.id.mine_menu_account_layout).findViewById(R.id.account_mine_pwd_layout).performClick();
        Activity modify = next(1);
        assertTrue(modify instanceof AccountModifyActivity);
        return modify;
    }

    /** The last answer to a login request: 0 logged in. */
    private int login(String password) {
        final int[] request = {0, Integer.MIN_VALUE};
        IPCAppEvent.AppEventHandler handler = new IPCAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(IPCAppEvent.AppEvent event) {
                if (event.id == request[0]) {
                    request[1] = event.param0;
                }
            }
        };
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
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Surveillance").listFiles();
        assertEquals(1, saved.length);
        assertEquals(800, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void inviteSharesTheAppLink() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app().getPackageManager()).installPackage(weibo);
        ShareAction.SHARED.clear();
        main.findViewById(R.id.mine_menu_invite_layout).performClick();
        idle(0);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        dialog.getDialog().findViewById(R.id.share_for_social_weibo_ll).performClick();
        idle(0);
        assertEquals(1, ShareAction.SHARED.size());
        assertTrue(ShareAction.SHARED.get(0).startsWith("SINA"));
    }

    @Test
    public void accountSafetyTurnsFingerprintLoginOnAndOff() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity safety = row(R.id.mine_menu_account_safety_layout);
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
    public void feedbackIsSentOnlyWithAValidPhoneNumber() {
        MineFeedbackActivity.start(main);
        Activity feedback = next(1);
        ((EditText) feedback.findViewById(R.id.feedback_input_edt)).setText("The plug does not answer");
        ((EditText) feedback.findViewById(R.id.feedback_phone_edt)).setText("12ab");
        feedback.findViewById(R.id.title_bar_right_tv).performClick();
        idle(1);
        assertEquals(ctx.sanityCheckPhoneNumber("12ab").errorMsg, toast());
        ((EditText) feedback.findViewById(R.id.feedback_phone_edt)).setText("5551234567");
        feedback.findViewById(R.id.title_bar_right_tv).performClick();
        idle(1);
        assertEquals(feedback.getString(R.string.feedback_submit_success_tips), toast());
    }
}
