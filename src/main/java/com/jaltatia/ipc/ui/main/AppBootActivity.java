/*
 * Drives the app's launch screen: the agreement dialogs come first, then the phone-state
 * permission prompt, then the splash fade. The fade's start records the time, registers for app
 * events and asks the app context to start. Replies come back as events matched by request id, and
 * a successful start leads to checkAutoLogin, which opens the guide, a fingerprint check or a
 * cloud login, or restarts to the login or guide screen. Posted steps wait out
 * getRemainingSplashDelay so the splash lasts at least MIN_SPLASH_MS. A background fetch stores
 * newer agreement versions in preferences for the next launch.
 */
package com.jaltatia.ipc.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import linkage.display.LinkageDisplayUtils;
import lib.base.util.FingerprintVerifier;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.UserBean;
import com.jaltatia.ipc.common.ActionCallback;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.entity.AgreementBean;
import com.jaltatia.ipc.ui.account.AccountAgreementActivity;
import com.jaltatia.ipc.ui.account.AccountFingerprintVerifyActivity;
import com.jaltatia.ipc.ui.guide.AppGuideActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * PermissionCallback lets onGranted and onDenied receive the phone-state result, and both continue
 * the boot, so a denial never blocks launch.
 */
public class AppBootActivity extends BaseActivity implements PermissionUtil.PermissionCallback {
    private static final String TAG = AppBootActivity.class.getSimpleName();
    private ImageView topBgView;
    private ImageView bottomBgView;
    private ImageView wordView;
    private ImageView logoView;
    private GifImageView loadingGif;
    private TextView loadingTips;
    /**
     * Set when the fade starts, and getRemainingSplashDelay measures from it.
     */
    private long startTimeMillis;

    /**
     * First entry of the cloud login history, kept for loginWithCloud and for the posted guide and
     * login steps.
     */
    private UserBean loginUser;
    /**
     * True when the guide was already shown for the installed version; the posted guide steps set
     * it to true when they run.
     */
    private boolean guideShown;

    /**
     * Kept from onCreate because playBootAnimation is reached later through dialog and permission
     * callbacks that have no bundle of their own.
     */
    private Bundle savedInstanceState;

    /**
     * appEventHandler compares event.id against these two ids to tell the start reply from the
     * login reply.
     */
    private int appStartRequestId;
    private int loginRequestId;

    /**
     * Runs the posted navigation steps, and onDestroy clears it so none fire after the activity is
     * gone.
     */
    private Handler delayHandler = new Handler();

    private static final int MSG_REQUEST_START = 1;
    /**
     * Wait before the start request when restoring from a saved state, used in place of the
     * immediate request of a fresh launch.
     */
    private static final int RESTART_CHECK_DELAY_MS = 3000;

    private static final int RETRY_DELAY_MS = 1000;
    /**
     * Added on top of the remaining splash time before the fallback login that follows a failed
     * cloud login reply.
     */
    private static final int LOGIN_RETRY_DELAY_MS = 1000;
    private static final int MIN_SPLASH_MS = 2000;
    private static final int NETWORK_TIMEOUT_MS = 30_000;

    /**
     * Created with the thread that builds the activity, so requestAppStart runs on the main
     * thread; a message code lets onNewIntent and initAppContext cancel a pending start with
     * removeMessages.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_START:
                    requestAppStart();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        setAutoStartApp(false);
        super.onCreate(savedInstanceState);
        // A non-root activity has other activities beneath it in its task, so it closes at once
        // and none of the boot steps run.
        if (!isTaskRoot()) {
            Logger.d(TAG, "is not root activity, so finish right now");
            finish();
            return;
        }
        setContentView(R.layout.activity_app_boot);
        // Every path out of the agreement check ends in requestPhoneStatePermission or exitApp, so
        // the boot animation waits for consent.
        checkUserAgreement();
        // The network read must stay off the main thread. Its result only reaches preferences,
        // which checkUserAgreement has already read, so a newer agreement version is prompted on a
        // later launch.
        LinkageDisplayUtils.newLimitedThreadPool(true).execute(new Runnable() {
            @Override
            public void run() {
                fetchAgreementIndex();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages and runnables keeps a delayed start request or navigation step
        // from running on a destroyed activity.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        // appContext may be unset when the activity is destroyed before initAppContext ran, for
        // example after finishing as a non-root activity.
        if (appContext != null) {
            appContext.unregisterEventListener(appEventHandler);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Any new intent cancels a pending start retry, so when the exit extra is absent no start
        // retry remains queued.
        messageHandler.removeMessages(MSG_REQUEST_START);
        if (newIntent.getBooleanExtra("boolean_exit", false)) {
            finish();
        } else {
            Logger.d(TAG, "on unknown intent");
        }
    }

    /**
     * Calls initApp on the application before fading in the boot layout; the rest of the boot
     * starts from onAnimationStart, on the main thread, once the fade begins.
     */
    private void playBootAnimation(final Bundle savedInstanceState) {
        IpcApplication.instance.initApp();
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        // The fade lasts MIN_SPLASH_MS, the same minimum that getRemainingSplashDelay enforces on
        // the later steps.
        animation.setDuration(MIN_SPLASH_MS);
        // fillAfter keeps the layout fully opaque after the fade ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                startTimeMillis = System.currentTimeMillis();
                initAppContext(savedInstanceState);
                initViews();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        View bootView = findViewById(R.id.app_boot_layout);
        bootView.startAnimation(animation);
    }

    private void initAppContext(Bundle savedInstanceState) {
        appContext = IpcApplication.instance.getAppContext();
        appContext.unregisterEventListener(appEventHandler);
        appContext.registerEventListener(appEventHandler);
        // A fresh launch asks for the start now; a restored one waits RESTART_CHECK_DELAY_MS (3 s)
        // through messageHandler, where onNewIntent can still cancel it.
        if (savedInstanceState == null) {
            requestAppStart();
        } else {
            messageHandler.removeMessages(MSG_REQUEST_START);
            messageHandler.sendEmptyMessageDelayed(MSG_REQUEST_START, RESTART_CHECK_DELAY_MS);
        }
        try {
            // guideShown is true once this installed version's guide has been shown, so
            // checkAutoLogin opens the guide on a version's first start only. If it threw,
            // guideShown would keep its previous value.
            guideShown = shouldShowGuide();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "PackageManagerNameNotFound");
        }
    }

    /**
     * Returns true when the installed versionCode is not above the stored one, and always stores
     * the current code. For example, a stored 0 with version 57 returns false and saves 57, and
     * the next launch compares 57 with 57 and returns true.
     */
    private boolean shouldShowGuide() throws PackageManager.NameNotFoundException {
        int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        boolean shown = versionCode <= AppPreferences.getInt(this, "app_version_code_for_guide", 0);
        AppPreferences.putInt(this, "app_version_code_for_guide", versionCode);
        return shown;
    }

    /**
     * Runs on the pool thread. Each remote versionCode is compared with the stored one, which
     * defaults to 1, and only when either remote version is higher are the update flag, both
     * versions and both URLs written. For example, stored 1 and 1 against remote 2 and 1 writes
     * all of them. Empty or malformed input, or a missing nested object, throws before any
     * preference is written, and the catch swallows it.
     */
    private void saveAgreementVersions(String agreementIndexStr) {
        try {
            AgreementBean indexBean = new Gson().fromJson(agreementIndexStr, AgreementBean.class);
            Logger.d(TAG, "agreementIndex.json to Bean:" + indexBean.toString());
            int userAgreementVersion = AppPreferences.getInt(IpcApplication.instance, "agreement_user_protocol_version", 1);
            int privacyAgreementVersion = AppPreferences.getInt(IpcApplication.instance, "agreement_privacy_policy_version", 1);
            if (indexBean.userAgreement.versionCode <= userAgreementVersion
                    && indexBean.privacyAgreement.versionCode <= privacyAgreementVersion) {
                return;
            }

            // Read by checkUserAgreement to pick the update wording; cleared when the user agrees.
            AppPreferences.putBoolean(IpcApplication.instance, "user_protocol_update", true);

            AppPreferences.putInt(IpcApplication.instance, "agreement_user_protocol_version", indexBean.userAgreement.versionCode);
            AppPreferences.putInt(IpcApplication.instance, "agreement_privacy_policy_version", indexBean.privacyAgreement.versionCode);

            AppPreferences.putString(IpcApplication.instance, "agreement_user_protocol_url", indexBean.userAgreement.agreementUrl);
            AppPreferences.putString(IpcApplication.instance, "agreement_privacy_policy_url", indexBean.privacyAgreement.agreementUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onAnimationStart. The logo and the bottom background share one float animation, so
     * they move together while the word image sinks.
     */
    private void initViews() {
        setImmersiveMode(true);
        topBgView = (ImageView) findViewById(R.id.app_boot_bg_top_iv);
        bottomBgView = (ImageView) findViewById(R.id.app_boot_bg_btm_iv);
        wordView = (ImageView) findViewById(R.id.app_boot_word_iv);
        logoView = (ImageView) findViewById(R.id.app_boot_logo_iv);
        loadingGif = (GifImageView) findViewById(R.id.app_boot_progress_iv);
        loadingTips = (TextView) findViewById(R.id.app_boot_loading_tv);
        // A failed GIF decode is only printed, and the progress view keeps whatever drawable it
        // already had.
        try {
            loadingGif.setImageDrawable(new GifDrawable(this.getResources(), R.drawable.app_boot_loading));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Animation floatAni = AnimationUtils.loadAnimation(this, R.anim.app_boot_float);
        Animation sinkAni = AnimationUtils.loadAnimation(this, R.anim.app_boot_sink);
        logoView.startAnimation(floatAni);
        bottomBgView.startAnimation(floatAni);
        wordView.startAnimation(sinkAni);
    }

    /**
     * An id of 0 or more means the request was accepted and the reply arrives later in
     * appEventHandler; any negative value other than -3 gets no retry.
     */
    private void requestAppStart() {
        appStartRequestId = IpcApplication.instance.getAppContext().appReqStart(false);
        if (appStartRequestId >= 0) {
            return;
        }
        // -3: the app context is not ready yet, retry later
        switch (appStartRequestId) {
            case -3:
                messageHandler.sendEmptyMessageDelayed(MSG_REQUEST_START, RETRY_DELAY_MS);
                break;
        }
    }

    /**
     * Reached after a successful start and again through request code 103. Auto-login needs the
     * setting on and a first history entry with a non-empty username and password. With those, a
     * version whose guide is unseen opens the guide with the credentials; a user with biometrics
     * on, where the verifier is available, goes to fingerprint verification; anyone else logs in
     * with the cloud. Without them it waits out the splash, then restarts to login, or to the
     * guide on a version's first start.
     */
    private void checkAutoLogin() {
        if (appContext.AppConfigGetAutoLogin()) {
            List<UserBean> loginHistories = appContext.AppConfigGetCloudLoginHistory();
            if (loginHistories != null && !loginHistories.isEmpty()) {
                loginUser = loginHistories.get(0);
                if (loginUser != null && (loginUser.getUsername() != null && !loginUser.getUsername().isEmpty())
                        && (loginUser.getPassword() != null && !loginUser.getPassword().isEmpty())) {
                    if (!guideShown) {
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                guideShown = true;
                                AppGuideActivity.start(AppBootActivity.this, loginUser.getUsername(), loginUser.getPassword());
                            }
                        }, getRemainingSplashDelay());
                    } else {
                        FingerprintVerifier fpv = FingerprintVerifier.from(this);
                        if (appContext.AppConfigGetBiometricSetting(loginUser.getUsername()) && fpv.isAvailable()) {
                            AccountFingerprintVerifyActivity.start(this, loginUser);
                        } else {
                            loginWithCloud();
                        }
                    }
                    // Each auto-login branch returns here so the restart below is not scheduled as
                    // well.
                    return;
                }
            }
        }
        hideLoadingTips();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideShown) {
                    IpcApplication.instance.restartToLogin();
                } else {
                    guideShown = true;
                    IpcApplication.instance.restartToGuide();
                }
            }

        }, getRemainingSplashDelay());
    }

    /**
     * A negative id means the request was not issued, so after the splash delay it falls back to
     * loginWithAccount with code 102. Otherwise the logging-in tip shows while appEventHandler
     * waits for the reply matching loginRequestId.
     */
    private void loginWithCloud() {
        loginRequestId = appContext.cloudReqLogin(loginUser.getUsername(), loginUser.getPassword());
        if (loginRequestId < 0) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IpcApplication.instance.loginWithAccount(loginUser.getUsername(),
                            loginUser.getPassword(), 102);
                }
            }, getRemainingSplashDelay());
        } else {
            showLoadingTips(getString(R.string.loading_tips_account_logining));
        }
    }

    /**
     * Goes straight to the animation when the permission is held or the explanation was shown on
     * an earlier launch, so the explanation appears at most once. Otherwise the explanation's
     * onFinished saves that flag and makes the system request, and onGranted or onDenied then
     * continues.
     */
    private void requestPhoneStatePermission() {
        if (PermissionUtil.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)
                || AppPreferences.getBoolean(this, "permission_tips_known_phone_state", false)) {
            playBootAnimation(savedInstanceState);
        } else {
            showPermissionRequest(getString(R.string.permission_request_phone_state_tip), new ActionCallback() {
                @Override
                public void onFinished() {
                    AppPreferences.putBoolean(AppBootActivity.this, "permission_tips_known_phone_state", true);
                    PermissionUtil.requestPermissions(AppBootActivity.this, AppBootActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE});
                }
            });
        }
    }

    /**
     * Started from onCreate on a pool thread. Lines are joined without separators, which JSON
     * parsing tolerates. Any failure, including an error status that makes getInputStream throw,
     * is printed and leaves preferences unchanged.
     */
    private void fetchAgreementIndex() {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // NETWORK_TIMEOUT_MS (30 s) applies to connect and read separately, so a stalled fetch
            // can take about 60 s; it only delays the preference write, not the boot.
            // The property points a test run at this machine.
            URL url = new URL(System.getProperty("agreement.index.url", "https://agreements.example/agreementIndex.json"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(NETWORK_TIMEOUT_MS);
            connection.setReadTimeout(NETWORK_TIMEOUT_MS);
            InputStream is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String agreementIndexJson = sb.toString();
            Logger.d(TAG, "agreementIndex.json:" + agreementIndexJson);
            saveAgreementVersions(agreementIndexJson);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so a failed read still closes the stream and the connection.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Second chance after the first dialog is declined: agreeing saves the same two flags and
     * continues, and any other button ends the process through exitApp.
     */
    private void showUserAgreementDialog() {
        String contentStr = getString(R.string.protocol_dialog_confirm_content);
        SpannableString sp = LinkageDisplayUtils.buildAgreementText(this, contentStr);
        TipsDialog.newInstance(getString(R.string.protocol_agreement_tips), sp,
                false, false)
                .setButtonText(2, getString(R.string.protocol_agree_continue))
                .setButtonText(1, getString(R.string.protocol_disagree_exit))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        switch (which) {
                            case 2: {
                                AppPreferences.putBoolean(AppBootActivity.this, "has_show_user_protocol", true);
                                AppPreferences.putBoolean(AppBootActivity.this, "user_protocol_update", false);
                                requestPhoneStatePermission();
                                break;
                            }
                            default:
                                exitApp();
                                break;
                        }
                    }
                })
                .show(getFragmentManager(), TAG);
    }

    /**
     * Shows the dialog on first launch, or when saveAgreementVersions has flagged a newer version.
     * Button 2 accepts, and any other button opens showUserAgreementDialog rather than exiting at
     * once.
     */
    private void checkUserAgreement() {
        boolean updated = AppPreferences.getBoolean(IpcApplication.instance, "user_protocol_update", false);
        boolean showed = AppPreferences.getBoolean(this, "has_show_user_protocol", false);
        if (!showed || updated) {
            // Once accepted before, showed is true and protocol_update is chosen; on a first
            // launch showed is false and protocol_detail is chosen whatever updated holds.
            String tips = getString(showed ? R.string.protocol_update : R.string.protocol_detail);
            SpannableString sp = LinkageDisplayUtils.buildAgreementText(this, tips);
            TipsDialog.newInstance(getString(R.string.protocol_agreement_tips), sp,
                    false, false)
                    .setButtonText(2, getString(R.string.protocol_agree))
                    .setButtonText(1, getString(R.string.protocol_disagree))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            dialog.dismiss();
                            switch (which) {
                                case 2: {
                                    AppPreferences.putBoolean(AppBootActivity.this, "has_show_user_protocol", true);
                                    AppPreferences.putBoolean(AppBootActivity.this, "user_protocol_update", false);
                                    requestPhoneStatePermission();
                                    break;
                                }
                                default:
                                    showUserAgreementDialog();
                                    break;
                            }
                        }
                    })
                    .show(getFragmentManager(), TAG);

        } else {
            requestPhoneStatePermission();
        }
    }

    /**
     * A null or empty tip hides the text with INVISIBLE, so the view keeps its space in the
     * layout.
     */
    private void showLoadingTips(@Nullable String tips) {
        loadingTips.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(tips)) {
            loadingTips.setVisibility(View.INVISIBLE);
        } else {
            loadingTips.setVisibility(View.VISIBLE);
            loadingTips.setText(tips);
        }
    }

    private void hideLoadingTips() {
        loadingTips.setVisibility(View.INVISIBLE);
    }

    /**
     * finish alone would leave the process running; killing the pid and calling System.exit end it
     * after the agreement is declined twice.
     */
    private void exitApp() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onProceed() {
        super.onProceed();
        playBootAnimation(savedInstanceState);
    }

    @Override
    protected void onQuit() {
        finish();
        super.onQuit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 for request 104 restores immersive mode and logs in with the stored user;
        // result 1 for 103 reruns checkAutoLogin. Other codes and results are ignored.
        if (requestCode == 104 && resultCode == 1) {
            setImmersiveMode(true);
            loginWithCloud();
        } else if (requestCode == 103 && resultCode == 1) {
            checkAutoLogin();
        }
    }

    // Time still needed so that the splash stays visible for at least MIN_SPLASH_MS
    private long getRemainingSplashDelay() {
        // For example, 500 ms after the fade started this returns 1500, and after 2500 ms it
        // returns 0, so posted steps never run before the splash has shown for MIN_SPLASH_MS.
        long elapsed = System.currentTimeMillis() - startTimeMillis;
        return elapsed < MIN_SPLASH_MS ? (MIN_SPLASH_MS - elapsed) : 0;
    }

    @Override
    public void onGranted(List<String> grantedList) {
        playBootAnimation(savedInstanceState);
    }

    @Override
    public void onDenied(List<String> deniedList, boolean isUserCheck) {
        playBootAnimation(savedInstanceState);
    }

    /**
     * Tells replies apart only by matching event.id with the two stored request ids; events
     * matching neither are ignored.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (appStartRequestId == event.id) {
                // param0 0 means the start succeeded, so a newest-version check is issued, its id
                // kept on the app context, and auto-login begins. Any other value shows a toast
                // and then throws with that code in the message.
                if (event.param0 == 0) {
                    appContext.mCheckNewestAppVersionID = appContext.cloudReqCheckNewestAppVersion();
                    checkAutoLogin();
                } else {
                    showToast(getString(R.string.app_error));
                    throw new RuntimeException("Start app context rsp error:" + event.param0);
                }
            } else if (loginRequestId == event.id) {
                switch (event.param0) {
                    case 0:
                        // Success waits out the splash, records the app open for the username and
                        // opens the main screen.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DataRecordUtils.trackAppOpen(AppBootActivity.this, appContext.getUsername());
                                MainActivity.startMain(AppBootActivity.this);
                            }
                        }, getRemainingSplashDelay());
                        break;
                    // 100 updates the network type and shows the getting-agreement tip without
                    // leaving this screen.
                    case 100:
                        appContext.setCurrentNetworkType();
                        showLoadingTips(getString(R.string.loading_tips_account_getting_agreement));
                        break;
                    default:
                        hideLoadingTips();
                        // -10 carries an error code in param1 that the app context turns into a
                        // message; other failures show a generic network error.
                        if (event.param0 == -10) {
                            showToast(appContext.getErrorMessage(event.param1));
                        } else {
                            showToast(getString(R.string.account_appboot_network_error));
                        }
                        // The history is read again rather than using the loginUser field. The
                        // fallback waits the remaining splash time plus LOGIN_RETRY_DELAY_MS, for
                        // example 1000 ms once the splash is over.
                        List<UserBean> loginHistories = appContext.AppConfigGetCloudLoginHistory();
                        if (loginHistories != null && !loginHistories.isEmpty()) {
                            final UserBean loginUser = loginHistories.get(0);
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    IpcApplication.instance.loginWithAccount(loginUser.getUsername(),
                                            loginUser.getPassword(), 102);
                                }
                            }, getRemainingSplashDelay() + LOGIN_RETRY_DELAY_MS);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Clickable span that opens AccountAgreementActivity with its agreementType.
     */
    class AgreementSpan extends ClickableSpan {
        Activity activity;
        int agreementType;

        AgreementSpan(Activity activity, int agreementType) {
            this.activity = activity;
            this.agreementType = agreementType;
        }

        @Override
        public void onClick(@NonNull View widget) {
            AccountAgreementActivity.start(activity, agreementType);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Replaces the default link style with the dark blue text colour and no underline
            // whenever the span is drawn.
            ds.setColor(ContextCompat.getColor(activity, R.color.text_blue_dark));
            ds.setUnderlineText(false);
        }
    }
}
