/*
 * Runs the device-add screens end to end on Robolectric against a device file built once per
 * class: the default stubs/devices.json plus a one-device account, an online device with its own
 * password, and an offline device. Each test grants permissions, puts the phone on the simulated
 * Wi-Fi, initialises the app and logs in. It then walks MainActivity, the category list, the
 * entrance with a camera scan or a typed ID, and the smart-config, access-point, wired or Zigbee
 * pages. next() follows each started intent and start() sets that activity up; the main looper is
 * idled, stepped or advanced in time after each tap.
 */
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
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.AppRun;
import com.jaltatia.tphome.R;
import com.jaltatia.zxing.camera.ShadowPhoneCamera;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.time.Duration;

/**
 * Adding a device from the home tab, against the stand-in's devices (stubs/devices.json, plus an
 * account that holds one device at most, a gateway with its own admin password and one off the network): the phone is on the Wi-Fi "HomeWiFi" the devices can
 * join with "home1234".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddFlowTest {

    /** Smart-config step three's state texts. */
    private static final int[] STEP_THREE_TEXTS = {R.id.device_add_connect_wifi_loading_tv, R.id.device_add_smartconfig_three_ok_et,
            R.id.device_add_smartconfig_three_loading_online_et, R.id.device_add_smartconfig_three_ok_online_et,
            R.id.onboarding_device_add_three_error_et, R.id.device_add_smartconfig_three_error_et,
            R.id.device_add_smartconfig_three_error_red_text, R.id.connect_wifi_error_red_error_tv, R.id.connect_wifi_error_red_ok_btn};
    /** The access-point add page's state views: connecting, connected, adding, added, the failures. */
    private static final int[] ADD_PAGE_VIEWS = {R.id.dialog_loading_connect_wifi_progress_bar, R.id.device_add_softap_three_loading_et,
            R.id.device_add_softap_connect_wifi_ok_et, R.id.dialog_loading_add_device_progress_bar,
            R.id.onboarding_device_add_ipc_loading_et, R.id.onboarding_device_add_ipc_ok_et,
            R.id.onboarding_device_add_three_error_dhcp_et, R.id.device_add_softap_fail_tip_tv, R.id.guide_content_tv,
            R.id.device_add_softap_tip1_tv, R.id.device_add_softap_tip2_tv, R.id.device_add_softap_tip3_tv};
    /**
     * Onboarding rows that show when an access-point scan finds nothing. They are checked as shown
     * with Wi-Fi off and as hidden once a scan result exists.
     */
    private static final int[] EMPTY_SCAN_ROWS = {R.id.scan_empty_check_system_permission_btn, R.id.scan_empty_view_help_btn,
            R.id.scan_empty_GPS_check_btn, R.id.scan_empty_device_not_found_tv};

    /**
     * Set in setUp. Its shadow is where next(), the dial check and the home-tab checks read the
     * intents started by the pages.
     */
    private Application app;

    @BeforeClass
    public static void dataFile() throws Exception {
        // The default data is read and extended rather than replaced, so every test still has the
        // default accounts and devices.
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/devices.json")).getAsJsonObject();
        JsonObject full = new JsonObject();
        full.addProperty("username", "full@example.com");
        full.addProperty("password", "Full1234");
        // A limit of one device is what makes fullAccountShowsTheFullPage end on the full page
        // after its first device.
        full.addProperty("deviceLimit", 1);
        data.getAsJsonArray("accounts").add(full);
        JsonObject locked = new JsonObject();
        locked.addProperty("type", 15);
        locked.addProperty("mac", "50-C7-BF-00-00-07");
        locked.addProperty("name", "Locked gateway");
        locked.addProperty("online", true);
        // The device's own password, which devicePasswordIsAskedAndTheAddGoesOn types on the
        // password page before the add goes on.
        locked.addProperty("password", "admin123");
        data.getAsJsonArray("devices").add(locked);
        JsonObject unplugged = new JsonObject();
        unplugged.addProperty("type", 15);
        unplugged.addProperty("mac", "50-C7-BF-00-00-08");
        // This device is marked offline, which unpluggedGatewayEndsOnTheWiredFailurePage relies on
        // for the cable error.
        unplugged.addProperty("online", false);
        data.getAsJsonArray("devices").add(unplugged);
        File file = File.createTempFile("devices", ".json");
        // The temp file is removed when the JVM exits. The property is cleared after the class, so
        // later classes read the default data.
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(data.toString());
        }
        System.setProperty("stubs.devices", file.getPath());
    }

    @AfterClass
    public static void defaultDataFile() {
        System.clearProperty("stubs.devices");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every media player reports a 100 ms duration and no preparation delay, so sounds the
        // pages play can complete under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The camera and location permissions are granted up front, so no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Wi-Fi comes first, then the app is initialised and the demo account logged in, so every
        // test starts logged in on the home network.
        phoneOn("HomeWiFi");
        IpcApplication.instance.initApp();
        login("demo@example.com", "Demo1234");
    }

    /** The phone's Wi-Fi is up on this network. */
    private void phoneOn(String ssid) throws Exception {
        // Builds a connected WifiInfo with the given SSID, a fixed BSSID, network id 1, a 2437 MHz
        // frequency and a fixed local IP. It installs that and an active Wi-Fi NetworkInfo, then
        // broadcasts the network change.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 2}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // The broadcast reaches the app's registered receivers. Setting the shadows alone would
        // only change what later queries return.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    private static void login(String username, String password) {
        // Login answers are posted to the main looper, so idle() lets the login finish before the
        // caller goes on.
        IpcApplication.instance.getAppContext().cloudReqLogin(username, password);
        idle();
    }

    /** Set-up: the device is added to the account without the screens. */
    private static void added(String qrCode) {
        // Adds a device without the screens: the code is set on the context, the add-by-code
        // request is sent, and idle() delivers its answer.
        IPCAppContext context = IpcApplication.instance.getAppContext();
        context.onboardSetQRCode(qrCode, false);
        context.devReqAddDeviceByNewQRCode(80, "admin", "", true, 0, 0);
        idle();
    }

    @Test
    public void qrCodeAndSmartConfigAddThePlug() {
        // Categories and types are picked by list position; category 4 with type 0 is the entry
        // this class uses for every plug scan.
        MainActivity main = start(MainActivity.class, null);
        scan(chooseType(main, 4, 0), "SH:16:50-C7-BF-00-00-02");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        // toStepThree does not idle, so until() below can run single tasks and see each state
        // before the next replaces it.
        toStepThree(host, "home1234");
        // Each until() waits for a step-three layout; showsOnly then checks that only the texts
        // for that state are visible.
        until(host, R.id.device_add_smartconfig_three_connect_wifi_loading_layout);
        showsOnly(host, STEP_THREE_TEXTS, R.id.device_add_connect_wifi_loading_tv);
        until(host, R.id.device_add_smartconfig_three_connect_wifi_ok_layout);
        showsOnly(host, STEP_THREE_TEXTS, R.id.device_add_smartconfig_three_ok_et);
        until(host, R.id.device_add_smartconfig_three_adding_layout);
        showsOnly(host, STEP_THREE_TEXTS, R.id.device_add_smartconfig_three_ok_et, R.id.device_add_smartconfig_three_loading_online_et);
        // Five seconds of looper time let the add finish and the success page start.
        idleFor(5);
        assertAddedAndShown("Smart plug");
    }

    /** Opens the ID input from the main screen and types the id into it. */
    private DeviceAddEntranceActivity typedDeviceId(String id) {
        // Category 3 with type 1; the title bar's right text then opens the ID input, where the
        // whole id goes into the first field.
        DeviceAddEntranceActivity entrance = chooseType(start(MainActivity.class, null), 3, 1);
        entrance.findViewById(R.id.qrcode_title_bar_right_tv).performClick();
        idle();
        ((TextView) entrance.findViewById(R.id.device_add_id_input_1st_edt)).setText(id);
        return entrance;
    }

    /** The device is not ready: the reset guide leads to the Wi-Fi step. */
    @Test
    public void typedDeviceIdAddsTheLightController() {
        DeviceAddEntranceActivity entrance = typedDeviceId("50-C7-BF-00-00-03");
        entrance.findViewById(R.id.device_id_input_confirm_btn).performClick();
        idle();
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        // The error link on step one leads to the reset guide. Confirming the reset moves on to
        // the Wi-Fi step, where the home password is entered.
        host.findViewById(R.id.device_add_smartconfig_one_error_tv).performClick();
        idle();
        host.findViewById(R.id.device_reset_already_btn).performClick();
        idle();
        ((TPCommonEditTextCombine) host.findViewById(R.id.smartconfig_two_choose_pwd_edt)).setText("home1234");
        host.findViewById(R.id.smartconfig_two_next_step_btn).performClick();
        idleFor(5);
        assertAddedAndShown("Light controller");
    }

    /** Deleting a character inside a full middle segment of a typed ID pulls the rest left; focus and caret stay at the edit. */
    @Test
    public void deletingInsideTheTypedIdKeepsTheCaretThere() {
        DeviceAddEntranceActivity entrance = typedDeviceId("50-C7-BF-00-00-03");
        EditText second = entrance.findViewById(R.id.device_add_id_input_2nd_edt);
        second.requestFocus();
        // The caret sits after the second character of the second segment. Deleting that character
        // must leave "-F-0" in the second field and "-03" in the fourth, with focus kept and the
        // caret at 1.
        second.setSelection(2);
        second.getText().delete(1, 2);
        idle();
        assertEquals("-F-0", second.getText().toString());
        assertEquals("-03", text(entrance, R.id.device_add_id_input_4th_edt));
        assertTrue(second.isFocused());
        assertEquals(1, second.getSelectionStart());
    }

    /** The gateway is on the network by its cable, so it is added at once (wired step three). */
    @Test
    public void cabledGatewayIsAddedByItsQrCode() {
        // Category 2 with type 0 and a gateway code. No taps follow the host's start, because the
        // wired path completes on its own within five seconds.
        scan(chooseType(start(MainActivity.class, null), 2, 0), "SH:15:50-C7-BF-00-00-04");
        next(AddDeviceBySmartConfigActivity.class);
        idleFor(5);
        assertAddedAndShown("Gateway");
    }

    /** The plug's device ID code (its MAC alone) opens the first step with the plug's name and LED guide. */
    @Test
    public void aPlugsDeviceIdCodeShowsThePlugsFirstStep() {
        // The scanned text is the MAC alone, without the prefix the other scans carry; the first
        // step must still name the plug.
        scan(chooseType(start(MainActivity.class, null), 4, 0), "50-C7-BF-00-00-02");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        assertEquals(host.getString(R.string.device_name_adaptor), text(host, R.id.device_add_wired_step_one_dev_tv));
        assertEquals(host.getString(R.string.device_prepare_ok_content_rg), text(host, R.id.device_add_wired_step_one_ok_btn));
    }

    @Test
    public void zigbeeSensorJoinsThroughTheGateway() {
        // The gateway is added without the screens first, because throughTheGateway picks the
        // first row of the gateway list.
        added("SH:15:50-C7-BF-00-00-04");
        throughTheGateway();
        idleFor(5);
        assertAddedAndShown("Body sensor");
    }

    /** From the success page the new device is renamed and put in a new room (the home has none yet); the page shows both. */
    @Test
    public void successPageRenamesTheDeviceAndPutsItInANewRoom() {
        scan(chooseType(start(MainActivity.class, null), 2, 0), "SH:15:50-C7-BF-00-00-04");
        next(AddDeviceBySmartConfigActivity.class);
        idleFor(5);
        // The success page is built by hand to keep its controller. It is paused and stopped while
        // the rename page runs, then restarted and resumed, and the new name is expected to show.
        ActivityController<DeviceAddSuccessActivity> success = Robolectric.buildActivity(DeviceAddSuccessActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        success.get().findViewById(R.id.device_add_device_name_item).performClick();
        success.pause().stop();
        DeviceAddRenameActivity rename = next(DeviceAddRenameActivity.class);
        ((TPCommonEditTextCombine) rename.findViewById(R.id.rename_edit_text)).setText("Hall gateway");
        rename.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertTrue(rename.isFinishing());
        success.restart().resume();
        assertEquals("Hall gateway", text(success.get(), R.id.device_add_device_name_tv));
        success.get().findViewById(R.id.device_add_room_belong_item).performClick();
        success.pause().stop();
        // The room page opens from the success page the same way. Typing a name and confirming
        // creates the room and returns, and the room name shows after the restart.
        DeviceAddAttachRoomActivity room = next(DeviceAddAttachRoomActivity.class);
        ((TPCommonEditTextCombine) room.findViewById(R.id.room_icon_name_edit)).setText("Study");
        room.findViewById(R.id.room_icon_confirm_tv).performClick();
        idle();
        assertTrue(room.isFinishing());
        success.restart().resume();
        assertEquals("Study", text(success.get(), R.id.device_add_room_name_tv));
    }

    /**
     * The gateway is off the network (cable out): step one finds it so, step two shows the cable
     * error, whose tips open the wired failure page; its help dials the hotline.
     */
    @Test
    public void unpluggedGatewayEndsOnTheWiredFailurePage() {
        // This code names the offline device added in dataFile(), so step one finds it off the
        // network.
        scan(chooseType(start(MainActivity.class, null), 2, 0), "SH:15:50-C7-BF-00-00-08");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        host.findViewById(R.id.device_add_wired_step_one_ok_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.device_add_wired_two_error_layout).getVisibility());
        AppRun.assertShown(host, true, R.id.device_add_wired_two_iv, R.id.device_add_wired_error_tips_tv, R.id.device_add_wired_net_error);
        AppRun.assertShown(host, false, R.id.device_add_by_smartconfig_step2_wire_giv);
        host.findViewById(R.id.device_add_wired_error_tips_tv).performClick();
        idle();
        AppRun.assertShown(host, true, R.id.device_add_wired_failure_remote_layout);
        AppRun.assertShown(host, false, R.id.device_add_wired_failure_local_layout);
        host.findViewById(R.id.device_add_wired_net_failure_help_tv).performClick();
        idle();
        // The support entry in the help dialog must start a dial intent whose data is tel:
        // followed by the hotline string.
        ShadowDialog.getLatestDialog().findViewById(R.id.device_add_connect_support_tv).performClick();
        idle();
        assertEquals("tel:" + host.getString(R.string.tel_hotline), shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * After two failed smart configs the failure page offers another way: the device's own access
     * point. With the phone's Wi-Fi off no access point can be found; once it is on, the plug's is.
     * The phone joins it, the device is given the home Wi-Fi over it; the phone is slow to return
     * to the home Wi-Fi, so the page fails, and its retry link adds the device.
     */
    @Test
    public void softApOnboardingAddsThePlugAfterSmartConfigFailed() throws Exception {
        scan(chooseType(start(MainActivity.class, null), 4, 0), "SH:16:50-C7-BF-00-00-02");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        // The first smart config fails with the wrong password. The retry taps next again without
        // retyping, and after that second failure the page offers the other-way link.
        smartConfig(host, "wrong-password");
        host.findViewById(R.id.connect_wifi_error_red_error_tv).performClick();
        idle();
        host.findViewById(R.id.device_connect_wifi_failure_retry_btn).performClick();
        idle();
        host.findViewById(R.id.smartconfig_two_next_step_btn).performClick();
        idleFor(5);
        host.findViewById(R.id.connect_wifi_error_red_error_tv).performClick();
        idle();
        host.findViewById(R.id.device_connect_wifi_failure_retry_another_text).performClick();
        idle();
        host.findViewById(R.id.device_add_wifi_connection_change_ok_btn).performClick();
        idle();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before the onboarding page is set up, so its first scan is empty
        // and every empty-scan row shows.
        wifi.setWifiEnabled(false);
        OnBoardingActivity onboarding = next(OnBoardingActivity.class);
        AppRun.assertShown(onboarding, true, EMPTY_SCAN_ROWS);
        wifi.setWifiEnabled(true);
        // One scan result whose BSSID is the plug's MAC. Refreshing the scan fragment by hand
        // makes the page pick it up and hide the empty rows.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("TP-LINK_IOT_0002",
                "50:c7:bf:00:00:02", "[ESS]", -40, 2437)));
        ((OnboardingAutoScanFragment) onboarding.getFragmentManager().findFragmentByTag(OnboardingAutoScanFragment.TAG)).onRefresh();
        idle();
        AppRun.assertShown(onboarding, false, EMPTY_SCAN_ROWS);
        RecyclerView aps = onboarding.findViewById(R.id.fragment_onboarding_auto_scan_recyclerview);
        layout(aps);
        aps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.device_add_list_btn).performClick();
        idle();
        // The phone now reports the device's access point. Each registered network callback is
        // told a network is available, which is what the page waits on after asking to join.
        phoneOn("TP-LINK_IOT_0002");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(2));
        }
        idleFor(1);

        RecyclerView networks = onboarding.findViewById(R.id.fragment_onboarding_select_wifi_recyclerview);
        layout(networks);
        networks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.device_add_onboarding_wifi_select_layout).performClick();
        idle();
        // The latest dialog's edit text takes the home Wi-Fi password that the device is given
        // over its access point.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TPCommonEditTextCombine) dialog.findViewById(R.id.dialog_with_elements_edittext_iv)).setText("home1234");
        dialog.findViewById(R.id.dialog_with_elements_confirm_btn).performClick();
        // Thirty-one seconds pass while the phone is still on the device's network, so the page
        // ends in the failure state with its tips.
        idleFor(31);
        showsOnly(onboarding, ADD_PAGE_VIEWS, R.id.device_add_softap_fail_tip_tv, R.id.guide_content_tv, R.id.device_add_softap_tip1_tv,
                R.id.device_add_softap_tip2_tv, R.id.device_add_softap_tip3_tv);
        AppRun.tapDialog(1);
        // The retry is a clickable span inside the second tip's text, so the test invokes the span
        // directly rather than clicking a view.
        TextView retry = onboarding.findViewById(R.id.device_add_softap_tip2_tv);
        ((Spanned) retry.getText()).getSpans(0, retry.length(), ClickableSpan.class)[0].onClick(retry);
        idle();
        // After the retry the page waits to reconnect. It only moves on to adding once the phone
        // is back on the home Wi-Fi.
        showsOnly(onboarding, ADD_PAGE_VIEWS, R.id.dialog_loading_connect_wifi_progress_bar, R.id.device_add_softap_three_loading_et);
        phoneOn("HomeWiFi");
        idleFor(5);
        showsOnly(onboarding, ADD_PAGE_VIEWS, R.id.device_add_softap_connect_wifi_ok_et, R.id.dialog_loading_add_device_progress_bar,
                R.id.onboarding_device_add_ipc_loading_et);
        assertAddedAndShown("Smart plug");
    }

    /** The gateway asks for its own admin password: the password page takes it and the add goes on. */
    @Test
    public void devicePasswordIsAskedAndTheAddGoesOn() {
        scan(chooseType(start(MainActivity.class, null), 2, 0), "SH:15:50-C7-BF-00-00-07");
        // The host is built by hand so it can be paused while the password page runs, be handed
        // that page's result, and then resume.
        ActivityController<AddDeviceBySmartConfigActivity> host = Robolectric.buildActivity(AddDeviceBySmartConfigActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idleFor(5);
        // The connected and adding texts show, but neither success nor failure, because the add is
        // waiting for the device password.
        AppRun.assertShown(host.get(), true, R.id.device_connect_wifi_success_tip_tv, R.id.adding_dev_tv);
        AppRun.assertShown(host.get(), false, R.id.device_add_success_tip_tv, R.id.dev_add_fail_tv);
        host.pause();
        DeviceAddEnterPasswordActivity password = next(DeviceAddEnterPasswordActivity.class);
        ((TPCommonEditTextCombine) password.findViewById(R.id.device_add_password_enter_edt)).setText("admin123");
        password.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        // The password page's result is delivered to the host by hand, since the two activities
        // were set up separately.
        shadowOf(host.get()).receiveResult(password.getIntent(), shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        host.resume();
        idleFor(5);
        assertAddedAndShown("Locked gateway");
    }

    /** No Zigbee device comes to the open gateway (the sensor is added already): after the countdown the fail page shows. */
    @Test
    public void zigbeeJoinTimesOutOnTheFailPage() {
        added("SH:15:50-C7-BF-00-00-04");
        added("SH:14:50-C7-BF-00-00-05");
        AddSubDeviceZigbeeActivity zigbee = throughTheGateway();
        // Sixty-one seconds of looper time must pass the join countdown, after which the frame
        // holds DeviceAddZigbeeFailFragment.
        idleFor(61);
        assertTrue(zigbee.getFragmentManager().findFragmentById(R.id.device_add_smartconfig_framelayout) instanceof DeviceAddZigbeeFailFragment);
    }

    /** From the Wi-Fi step the phone's Wi-Fi is checked: a Wi-Fi change during the check fails it, a recheck grades it. */
    @Test
    public void wifiCheckGradesThePhonesWifi() throws Exception {
        scan(chooseType(start(MainActivity.class, null), 4, 0), "SH:16:50-C7-BF-00-00-02");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        host.findViewById(R.id.device_add_smartconfig_one_ok_btn).performClick();
        idle();
        host.findViewById(R.id.smartconfig_two_wifi_check).performClick();
        idle();
        DeviceAddWifiCheckActivity check = next(DeviceAddWifiCheckActivity.class);
        check.findViewById(R.id.device_add_wifi_check_begin_btn).performClick();
        // The check runs for ten seconds. Then the phone moves to another network, and a
        // connectivity broadcast carries the new network info to the page.
        idleFor(10);
        phoneOn("OtherWiFi");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        idleFor(30);
        assertEquals(check.getString(R.string.device_add_wifi_check_failure_wifi_change_hint), text(check, R.id.wifi_check_failure_error_reason_tv));

        check.findViewById(R.id.device_add_wifi_check_failure_recheck_btn).performClick();
        idleFor(30);
        // After a recheck on a steady network, the success page shows some strength text; its
        // value is not pinned.
        assertTrue(text(check, R.id.device_add_wifi_check_success_strength_tv).length() > 0);
    }

    /** A code that is no device's shows the scan error; after it is closed the camera reads on. */
    @Test
    public void unknownCodeShowsTheScanErrorAndScanningGoesOn() {
        DeviceAddEntranceActivity entrance = chooseType(start(MainActivity.class, null), 4, 0);
        // A link that matches no device's code gives the scan error dialog instead of starting a
        // page.
        scan(entrance, "https://example.com/not-a-device");
        assertEquals(entrance.getString(R.string.scan_qrcode_error_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.jaltatia.foundation.R.id.dialog_tips_content_tv)).getText().toString());
        // Closing the dialog must let the camera read again; the next scan starting the host
        // proves it.
        ShadowDialog.getLatestDialog().findViewById(com.jaltatia.foundation.R.id.dialog_select_confirm_tv).performClick();
        scan(entrance, "SH:16:50-C7-BF-00-00-02");
        next(AddDeviceBySmartConfigActivity.class);
    }

    /** A wrong Wi-Fi password: the device never comes online; from the failure page a retry with the right one adds it. */
    @Test
    public void wrongWifiPasswordFailsAndRetryAdds() {
        scan(chooseType(start(MainActivity.class, null), 4, 0), "SH:16:50-C7-BF-00-00-02");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        smartConfig(host, "wrong-password");
        showsOnly(host, STEP_THREE_TEXTS, R.id.device_add_smartconfig_three_error_et, R.id.device_add_smartconfig_three_error_red_text,
                R.id.connect_wifi_error_red_error_tv, R.id.connect_wifi_error_red_ok_btn);
        host.findViewById(R.id.connect_wifi_error_red_error_tv).performClick();
        idle();
        assertEquals(host.getString(R.string.device_add_smartconfig_connect_wifi_failure_guide_title), text(host, R.id.device_connect_wifi_failure_guide_title_tv));
        // The wrong-password failure shows the guide title without the guide content, whereas the
        // offline device's add-error page shows both.
        AppRun.assertShown(host, false, R.id.device_connect_wifi_failure_guide_content_tv);
        host.findViewById(R.id.device_connect_wifi_failure_retry_btn).performClick();
        idle();
        ((TPCommonEditTextCombine) host.findViewById(R.id.smartconfig_two_choose_pwd_edt)).setText("home1234");
        host.findViewById(R.id.smartconfig_two_next_step_btn).performClick();
        idleFor(5);
        assertAddedAndShown("Smart plug");
    }

    /** The switch is off: nothing answers the smart config, which ends on the add-error page. */
    @Test
    public void offlineDeviceEndsOnTheAddErrorPage() {
        scan(chooseType(start(MainActivity.class, null), 4, 0), "SH:12:50-C7-BF-00-00-06");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        smartConfig(host, "home1234");
        assertEquals(host.getString(R.string.device_add_connect_wifi_ok_add_error), text(host, R.id.device_connect_wifi_failure_guide_title_tv));
        AppRun.assertShown(host, true, R.id.device_connect_wifi_failure_guide_content_tv);
    }

    /** A device this account has can be managed from the already-added page; one another account has cannot. */
    @Test
    public void addedDeviceShowsAlreadyAdded() {
        // The gateway is added under the one-device account and the plug under the demo account.
        // Scanning as the demo user then finds one device of its own and one held by another
        // account.
        login("full@example.com", "Full1234");
        added("SH:15:50-C7-BF-00-00-04");
        login("demo@example.com", "Demo1234");
        added("SH:16:50-C7-BF-00-00-02");
        MainActivity main = start(MainActivity.class, null);
        DeviceAddEntranceActivity entrance = chooseType(main, 4, 0);
        scan(entrance, "SH:16:50-C7-BF-00-00-02");
        assertEquals(View.VISIBLE, entrance.findViewById(R.id.device_already_added_btn).getVisibility());
        AppRun.assertShown(entrance, false, R.id.device_add_already_others_tv);
        entrance = chooseType(main, 4, 0);
        scan(entrance, "SH:15:50-C7-BF-00-00-04");
        assertEquals(entrance.getString(R.string.device_already_added_bind_by_others), text(entrance, R.id.device_already_added_tv));
        assertEquals(View.GONE, entrance.findViewById(R.id.device_already_added_btn).getVisibility());
        AppRun.assertShown(entrance, true, R.id.device_add_already_others_tv);
    }

    /** The account holds one device already: the add ends on the full page, whose back leads home. */
    @Test
    public void fullAccountShowsTheFullPage() {
        login("full@example.com", "Full1234");
        added("SH:16:50-C7-BF-00-00-02");
        // A second device for the one-device account ends on DeviceAddFullActivity, whose back
        // press starts MainActivity.
        scan(chooseType(start(MainActivity.class, null), 3, 1), "SH:11:50-C7-BF-00-00-03");
        smartConfig(next(AddDeviceBySmartConfigActivity.class), "home1234");
        next(DeviceAddFullActivity.class).onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back while adding asks first; leaving closes the flow and opens the home tab. */
    @Test
    public void exitDialogLeavesTheFlow() {
        scan(chooseType(start(MainActivity.class, null), 4, 0), "SH:16:50-C7-BF-00-00-02");
        AddDeviceBySmartConfigActivity host = next(AddDeviceBySmartConfigActivity.class);
        smartConfig(host, "wrong-password");
        // The title bar's back asks first. Confirming must finish the host and start MainActivity.
        host.findViewById(R.id.title_bar_left_back_iv).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(com.jaltatia.foundation.R.id.dialog_select_confirm_tv).performClick();
        idle();
        assertTrue(host.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the user's steps ----

    private DeviceAddEntranceActivity chooseType(MainActivity main, int category, int type) {
        // From the home tab's add button to the category list, a category and type are picked by
        // position, and the entrance page that opens is returned.
        main.findViewById(R.id.home_add_device_iv).performClick();
        idle();
        pick(next(DeviceAddCategoryListActivity.class), category, type);
        return next(DeviceAddEntranceActivity.class);
    }

    /**
     * Categories and types are two lists on one page. Each is laid out before its holder is looked
     * up, and the looper is drained after each click.
     */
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

    /** The home tab's add button, the Zigbee sensor type, the first gateway: the join page. */
    private AddSubDeviceZigbeeActivity throughTheGateway() {
        // Category 1 with type 0, then the first row of the gateway list opens the Zigbee join
        // page.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_add_device_iv).performClick();
        idle();
        pick(next(DeviceAddCategoryListActivity.class), 1, 0);
        DeviceAddGatewayListActivity gateways = next(DeviceAddGatewayListActivity.class);
        RecyclerView list = gateways.findViewById(R.id.rv_gateway);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return next(AddSubDeviceZigbeeActivity.class);
    }

    /** Step one: the device is ready; step two: the Wi-Fi password; step three runs. */
    private static void smartConfig(AddDeviceBySmartConfigActivity host, String password) {
        // Five seconds after step two's next button are enough for step three to reach its end
        // state.
        toStepThree(host, password);
        idleFor(5);
    }

    /**
     * Stops right after the next tap on step two without idling, so callers choose whether to
     * advance time or watch the states with until().
     */
    private static void toStepThree(AddDeviceBySmartConfigActivity host, String password) {
        host.findViewById(R.id.device_add_smartconfig_one_ok_btn).performClick();
        idle();
        ((TPCommonEditTextCombine) host.findViewById(R.id.smartconfig_two_choose_pwd_edt)).setText(password);
        host.findViewById(R.id.smartconfig_two_next_step_btn).performClick();
    }

    /** Of a page's state views, just these show. */
    private static void showsOnly(Activity page, int[] states, int... shown) {
        // Each listed state view is asserted shown exactly when it is among shown, and hidden
        // otherwise; views not in states are not checked.
        for (int id : states) {
            AppRun.assertShown(page, Arrays.stream(shown).anyMatch(s -> s == id), id);
        }
    }

    /** The success page names the device; its finish button leads to the home tab, which lists it. */
    private void assertAddedAndShown(String name) {
        // The finish button's intent is set up as a new MainActivity. Its whole view tree is then
        // searched for visible text equal to the name.
        DeviceAddSuccessActivity success = next(DeviceAddSuccessActivity.class);
        assertEquals(name, ((TextView) success.findViewById(R.id.device_add_device_name_tv)).getText().toString());
        success.findViewById(R.id.device_add_finish_btn).performClick();
        idle();
        MainActivity main = start(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(shows(main.getWindow().getDecorView(), name));
    }

    /** The preview surface comes up, and the camera is held to a QR code made here. */
    private void scan(DeviceAddEntranceActivity entrance, String code) {
        // The surface callbacks are fired by hand to start the preview, and the shadow camera is
        // handed a 400 by 400 QR image of the text. The looper is then advanced 100 ms at a time,
        // with short real sleeps, until an activity is started or 100 rounds pass.
        SurfaceView surface = entrance.findViewById(R.id.preview_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowPhoneCamera.hold(IpcUtils.createQrCode(code, 400, 400, 0));
        // At most 100 rounds, or ten simulated seconds. A scan that starts no activity, such as
        // the unknown or already-added codes, simply runs out the loop.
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
        // Takes the next started intent, checks that it targets the expected class, and sets up
        // that activity from it. A missing intent fails with "no activity started".
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * setup() runs create, start and resume, and the looper is then drained. A null intent is
     * passed through as given.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerViews bind view holders only after layout, so each list is measured and laid out at
     * 1080 by 1920 before a position is looked up.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * A depth-first search in which a view that is not visible hides its whole subtree. A TextView
     * matches when its text equals the given string exactly.
     */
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

    /** The main looper's tasks run one at a time until the view shows, as the page is watched while it works. */
    private static void until(Activity activity, int id) {
        // Runs at most 10000 tasks. If the view never shows, the loop just ends, and the caller's
        // next check fails.
        for (int i = 0; i < 10000 && (activity.findViewById(id) == null || !activity.findViewById(id).isShown()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void idleFor(int seconds) {
        // Advances the looper clock by whole seconds and runs every task due in that time; that is
        // how the pages' timeouts and countdowns are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
