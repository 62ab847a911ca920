/*
 * Manages the account-safety screen, mainly the fingerprint-login switch. The switch state is on
 * only when the stored biometric setting for the username is on and the device has enrolled
 * fingerprints; every change made here is saved through AppConfigUpdateBiometricSetting. A tap on
 * the switch asks to disable, sends the user to system settings, or opens a verify dialog while
 * FingerprintVerifier authenticates. The dialog's cancel callback and onPause share one
 * CancellationSignal that ends authentication and closes the dialog. On each resume a stored
 * setting with no enrolled fingerprints is turned off and the user is told.
 */
package com.jaltatia.ipc.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.os.CancellationSignal;

import base.common.util.ClickBinder;
import lib.base.util.FingerprintVerifier;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.common.AnimationSwitch;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseMineAccountSafetyProducer;
import com.jaltatia.ipc.producer.MineAccountSafetyProducer;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.tphome.R;

public class MineAccountSafetyActivity extends BaseActivity implements FingerprintVerifyDialog.OnVerifyCancelListener {

    private final static String TAG34 = MineAccountSafetyActivity.class.getSimpleName();

    /**
     * Fragment tags for the dialogs; dismissVerifyDialog also uses TAG_VERIFY to find the verify
     * dialog again.
     */
    private final static String TAG_VERIFY = "VERIFY";
    private final static String TAG_ENROLL = "ENROLL";
    private final static String TAG_DISABLE = "DISABLE";
    private final static String TAG_UNAVAILABLE = "UNAVAILABLE";

    /**
     * Assigned only when fingerprint hardware is detected; it stays null otherwise.
     */
    private AnimationSwitch fingerprintSwitch;
    private BaseMineAccountSafetyProducer accountSafetyProducer;

    private FingerprintVerifier fingerprintManager;

    /**
     * In-memory switch state, updated together with the stored setting each time this screen
     * changes it.
     */
    private boolean fingerprintEnabled;
    /**
     * A new signal is made for each verification; cancelling it from onCancel2 or onPause runs its
     * listener, which closes the verify dialog.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Saves the setting for the current username, animates the switch and shows a toast. It is
     * reached only through switch taps, so fingerprintSwitch is set.
     */
    private void setFingerprintLogin(boolean flag) {
        fingerprintEnabled = flag;
        appContext.AppConfigUpdateBiometricSetting(appContext.getUsername(), fingerprintEnabled);
        fingerprintSwitch.animateSwitch(fingerprintEnabled);
        showToast(getString(flag ? R.string.mine_fingerprint_login_open : R.string.mine_fingerprint_login_close));
    }

    private void dismissVerifyDialog() {
        // The verify dialog is shown on the support fragment manager, so it is looked up there; if
        // no fragment is found nothing happens. dismissAllowingStateLoss lets this run after state
        // is saved, as when a cancel comes from onPause.
        CommonDialogBuilder dialog = (CommonDialogBuilder) getSupportFragmentManager().findFragmentByTag(TAG_VERIFY);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private void initView() {
        ((TitleBar) findViewById(R.id.mine_account_safety_toolbar)).setCenterText2(getString(R.string.mine_menu_account_safety));
        ClickBinder.bind(MineAccountSafetyActivity.this, new View[]{
                findViewById(R.id.title_bar_left_back_iv),
                findViewById(R.id.mine_login_history_layout)});
        if (!fingerprintManager.isHardwareDetected()) {
            findViewById(R.id.mine_fingerprint_login_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mine_fingerprint_login_layout).setVisibility(View.VISIBLE);
            fingerprintSwitch = (AnimationSwitch) findViewById(R.id.mine_fingerprint_login_switch);

            // Example: a saved true with no enrolled fingerprints shows the switch as off.
            fingerprintEnabled = appContext.AppConfigGetBiometricSetting(appContext.getUsername()) && fingerprintManager.hasEnrolledFingerprints();

            fingerprintSwitch.setOnClickListener(MineAccountSafetyActivity.this);
            fingerprintSwitch.animateWithDelay(fingerprintEnabled);
        }
        accountSafetyProducer = new MineAccountSafetyProducer();
        accountSafetyProducer.refreshView(this);
    }

    private void onFingerprintSwitchClick() {
        // An enabled switch always leads to the disable prompt, even if no fingerprints remain;
        // enrollment is checked only when turning on.
        if (fingerprintEnabled) {
            showDisableDialog();
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            showEnrollDialog();
        } else {
            showVerifyDialog();
        }
    }

    private void showDisableDialog() {
        TipsDialog disableDialog = TipsDialog.newInstance(getString(R.string.mine_fingerprint_cancel_dialog_content), null, false, false)
                .setButtonText(2, getString(R.string.common_confirm))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        // Only button 2 turns fingerprint login off; any button dismisses the
                        // dialog.
                        if (which == 2) {
                            setFingerprintLogin(false);
                        }
                        dialog.dismiss();
                    }
                });
        disableDialog.show(getFragmentManager(), TAG_DISABLE);
    }

    private void showVerifyDialog() {
        // The dialog is shown before authentication starts. A new signal replaces the previous
        // one, so onCancel2 and onPause cancel this attempt.
        FingerprintVerifyDialog verifyDialog = FingerprintVerifyDialog.newInstance();
        verifyDialog.show(getSupportFragmentManager(), TAG_VERIFY);
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Logger.log(TAG34, "mCancellationSignal#onCancel");
                dismissVerifyDialog();
            }
        });
        // onFailed keeps the dialog open with a retry hint; onSucceeded and onError close it, and
        // onError shows its message for any code except 5.
        fingerprintManager.authenticate(new FingerprintVerifier.VerifyCallback() {
            @Override
            public void onSucceeded() {
                dismissVerifyDialog();
                setFingerprintLogin(true);

            }

            @Override
            public void onFailed() {
                verifyDialog.showRetryHint();
            }

            @Override
            public void onError(int errorCode, String errStr) {
                dismissVerifyDialog();
                if (errorCode == 5) {    // 验证被取消
                    return;
                }
                showToast(errStr);
            }
        }, cancellationSignal);
    }

    private void showEnrollDialog() {
        TipsDialog enrollDialog = TipsDialog.newInstance(
                getString(R.string.mine_fingerprint_not_enrolled_dialog_title),
                getString(R.string.mine_fingerprint_not_enrolled_dialog_content), false, false)
                .setButtonText(2, getString(R.string.mine_fingerprint_not_enrolled_dialog_confirm))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        if (which == 2) {
                            // Opens the general system settings screen, not a specific page;
                            // onResume checks the fingerprint state again on return.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
        enrollDialog.show(getFragmentManager(), TAG_ENROLL);
    }

    @Override
    public void onCancel2() {      // 指纹验证弹出框点击取消的回调
        // Null until the first verification starts.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.mine_login_history_layout:
                MineTerminalLoginLogsActivity.start27(this);
                break;
            case R.id.mine_fingerprint_login_switch:
                onFingerprintSwitchClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_account_safety);
        fingerprintManager = FingerprintVerifier.getInstance(this);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here ends authentication when the screen leaves the front, and the signal's
        // listener closes the verify dialog.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String currentAccountName = appContext.getUsername();
        /**
         * 检测指纹状态，如果没有可用的指纹，则关闭指纹登录功能
         */
        if (appContext.AppConfigGetBiometricSetting(currentAccountName) && !fingerprintManager.hasEnrolledFingerprints()) {
            // The setting is turned off in memory and in storage. fingerprintSwitch is null on
            // devices without hardware, hence the null check.
            fingerprintEnabled = false;
            appContext.AppConfigUpdateBiometricSetting(currentAccountName, fingerprintEnabled);
            if (fingerprintSwitch != null) {
                fingerprintSwitch.animateWithDelay(fingerprintEnabled);
            }
            // Shows a notice with only a confirm button under TAG_UNAVAILABLE.
            TipsDialog.newInstance(getString(R.string.mine_fingerprint_auto_close), null, false, false)
                    .setButtonText(2, getString(R.string.common_confirm))
                    .show(getFragmentManager(), TAG_UNAVAILABLE);
        }
    }


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MineAccountSafetyActivity.class);
        activity.startActivity(intent);
    }

}
