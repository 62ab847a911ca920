package com.jaltatia.tphome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.WheelDataSource;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tests' user: starts the manifest's launcher, runs the main looper, starts each activity
 * the app asks for, taps dialog buttons and reads the last toast.
 */
public final class AppRun {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As on a later start: the agreement accepted, the phone-state permission granted, this version's guide shown. */
    public static void agreed() {
        AppPreferences.putBoolean(app(), "has_show_user_protocol", true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        try {
            AppPreferences.putInt(app(), "app_version_code_for_guide", app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The manifest's launcher activity, started as the launcher starts it. */
    public static Activity launch() {
        CONTROLLERS.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        launch.setClassName(app(), app().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        return start(launch);
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            idle(0);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An intent the app sent to an activity that is already running (SINGLE_TOP, CLEAR_TOP). */
    public static void newIntent(Activity running, Intent intent) {
        CONTROLLERS.get(running).newIntent(intent);
        idle(0);
    }

    /** The system destroys the activity, as after it finished. */
    public static void destroy(Activity activity) {
        CONTROLLERS.get(activity).destroy();
        idle(0);
    }

    /** The screen turns: the activity is made again from its saved state. */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        idle(0);
        return controller.get();
    }

    /** A later start without a saved account: the login screen. */
    public static Activity loginScreen() {
        agreed();
        launch();
        return next(5);
    }

    /** The time row's wheel picker opened, its first wheel set to the hour's position, confirmed. */
    public static void pickTime(Activity screen, int viewId, int hour) {
        screen.findViewById(viewId).performClick();
        WheelDataSource picker = (WheelDataSource) ShadowDialog.getLatestDialog();
        picker.getWheelPickers().get(0).setSelectedItemPosition(hour);
        picker.findViewById(R.id.wheel_picker_confirm).performClick();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Each view is shown (it and all its parents visible, in a window) or each is not. */
    public static void assertShown(View root, boolean shown, int... ids) {
        for (int id : ids) {
            Assert.assertEquals(root.getResources().getResourceEntryName(id) + (shown ? " not shown" : " shown"), shown, root.findViewById(id).isShown());
        }
    }

    public static void assertShown(Activity activity, boolean shown, int... ids) {
        assertShown(activity.getWindow().getDecorView(), shown, ids);
    }

    /** The back key. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        idle(0);
    }

    /** The last verification code the stand-in cloud "sent". */
    public static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StandInCloud");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Logs in through the native context, as a run before this one did: the account is saved. */
    public static void savedLogin(String username, String password) {
        IpcApplication.instance.getAppContext().cloudReqLogin(username, password);
        idle(0);
    }

    /** A phone with a fingerprint sensor and one enrolled finger. */
    public static ShadowFingerprintManager fingerprintSensor() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next activity the app started (after up to the given seconds), or null. */
    public static Activity next(long seconds) {
        for (long s = 0; s <= seconds; s++) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                return start(intent);
            }
            idle(1);
        }
        return null;
    }

    /** The result a finished activity set, handed to the activity that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(0);
    }

    /** The system's answer to the permission request the activity made through PermissionUtil. */
    public static void answerPermissions(Activity activity, boolean grant, String... asked) {
        android.app.Fragment request = activity.getFragmentManager().findFragmentByTag("permission_request_fragment");
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (grant) {
                shadowOf(app()).grantPermissions(asked[i]);
            }
            results[i] = grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        request.onRequestPermissionsResult(0x7e, asked, results);
        idle(0);
    }

    /** The last tips dialog (title, text, up to three buttons) still showing, or null. */
    public static Dialog tipsDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.dialog_tips_content_tv) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps a button (TipsDialog.BUTTON_*) of the tips dialog in front. */
    public static void tapDialog(int button) {
        int id = button == 2 ? R.id.dialog_select_confirm_tv : button == 1 ? R.id.dialog_select_cancel_tv : R.id.dialog_select_neutral_tv;
        tipsDialog().findViewById(id).performClick();
        idle(0);
    }

    public static String dialogText() {
        Dialog dialog = tipsDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_tips_content_tv)).getText().toString();
    }

    /** The text of the last toast the app showed. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_tv)).getText().toString();
    }
}
