package com.jaltatia.ipc.ui.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;
import com.jaltatia.zxing.camera.ShadowPhoneCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/**
 * Adding a device from the home tab, against the stand-in's devices (stubs/devices.json): the
 * phone is on the Wi-Fi "HomeWiFi" the devices can join with "home1234".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddFlowTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 2}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        IpcApplication.instance.initApp();
        IpcApplication.instance.getAppContext().cloudReqLogin("demo@example.com", "Demo1234");
        idle();
    }

    @Test
    public void qrCodeAndSmartConfigAddThePlug() {
        MainActivity main = start(MainActivity.class, null);
        scan(chooseType(main, 4, 0), "SH:16:50-C7-BF-00-00-02");
        smartConfig(next(AddDeviceBySmartConfigActivity.class), "home1234");
        assertAddedAndShown("Smart plug");
    }

    @Test
    public void typedDeviceIdAddsTheLightController() {
        DeviceAddEntranceActivity entrance = chooseType(start(MainActivity.class, null), 3, 1);
        entrance.findViewById(R.id.qrcode_title_bar_right_tv).performClick();
        idle();
        ((TextView) entrance.findViewById(R.id.device_add_id_input_1st_edt)).setText("50-C7-BF-00-00-03");
        entrance.findViewById(R.id.device_id_input_confirm_btn).performClick();
        idle();
        smartConfig(next(AddDeviceBySmartConfigActivity.class), "home1234");
        assertAddedAndShown("Light controller");
    }

    /** The gateway is on the network by its cable, so it is added at once (wired step three). */
    @Test
    public void cabledGatewayIsAddedByItsQrCode() {
        scan(chooseType(start(MainActivity.class, null), 2, 0), "SH:15:50-C7-BF-00-00-04");
        next(AddDeviceBySmartConfigActivity.class);
        idleFor(5);
        assertAddedAndShown("Gateway");
    }

    @Test
    public void zigbeeSensorJoinsThroughTheGateway() {
        IPCAppContext context = IpcApplication.instance.getAppContext();
        context.onboardSetQRCode("SH:15:50-C7-BF-00-00-04", false);
        context.devReqAddDeviceByNewQRCode(80, "admin", "", true, 0, 0);
        idle();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_add_device_iv).performClick();
        idle();
        pick(next(DeviceAddCategoryListActivity.class), 1, 0);
        DeviceAddGatewayListActivity gateways = next(DeviceAddGatewayListActivity.class);
        RecyclerView list = gateways.findViewById(R.id.rv_gateway);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        next(AddSubDeviceZigbeeActivity.class);
        idleFor(5);
        assertAddedAndShown("Body sensor");
    }

    // ---- the user's steps ----

    private DeviceAddEntranceActivity chooseType(MainActivity main, int category, int type) {
        main.findViewById(R.id.home_add_device_iv).performClick();
        idle();
        pick(next(DeviceAddCategoryListActivity.class), category, type);
        return next(DeviceAddEntranceActivity.class);
    }

    private void pick(DeviceAddCategoryListActivity list, int category, int type) {
        RecyclerView categories = list.findViewById(R.id.rv_device_add_category);
        layout(categories);
        categories.findViewHolderForAdapterPosition(category).itemView.findViewById(R.id.title).performClick();
        idle();
        RecyclerView types = list.findViewById(R.id.rv_device_add_type);
        layout(types);
        types.findViewHolderForAdapterPosition(type).itemView.performClick();
        idle();
    }

    /** Step one: the device is ready; step two: the Wi-Fi password; step three runs. */
    private static void smartConfig(AddDeviceBySmartConfigActivity host, String password) {
        host.findViewById(R.id.device_add_smartconfig_one_ok_btn).performClick();
        idle();
        ((TPCommonEditTextCombine) host.findViewById(R.id.smartconfig_two_choose_pwd_edt)).setText(password);
        host.findViewById(R.id.smartconfig_two_next_step_btn).performClick();
        idleFor(5);
    }

    /** The success page names the device; its finish button leads to the home tab, which lists it. */
    private void assertAddedAndShown(String name) {
        DeviceAddSuccessActivity success = next(DeviceAddSuccessActivity.class);
        assertEquals(name, ((TextView) success.findViewById(R.id.device_add_device_name_tv)).getText().toString());
        success.findViewById(R.id.device_add_finish_btn).performClick();
        idle();
        MainActivity main = start(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(shows(main.getWindow().getDecorView(), name));
    }

    /** The preview surface comes up, and the camera is held to a QR code made here. */
    private void scan(DeviceAddEntranceActivity entrance, String code) {
        SurfaceView surface = entrance.findViewById(R.id.preview_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowPhoneCamera.hold(IpcUtils.createQrCode(code, 400, 400, 0));
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ---- helpers ----

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
