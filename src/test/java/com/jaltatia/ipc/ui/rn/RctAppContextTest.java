/*
 * Tests the native module that the app's React package registers as "AndroidAppContext", calling
 * its methods the way JS would and recording the results with one promise. setUp writes a device
 * file, points the stubs.devices property at it and finds the module among the package's modules.
 * It then logs in, adds a home, binds to it and adds one device whose uuid the tests share;
 * tearDown clears the property. Each outcome lands in answers as "resolved <value>" or "rejected
 * <code>", and tests run the main looper with idle() before reading the answers in settlement
 * order.
 */
package com.jaltatia.ipc.ui.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.jaltatia.ipc.app.SHApplication;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.ui.deviceSetting.DeviceSettingModifyActivity;
import com.jaltatia.tphome.AppRun;
import com.jaltatia.tphome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The "AndroidAppContext" module as React Native gets it from the app's host, called as JS calls it. */
@RunWith(RobolectricTestRunner.class)
public class RctAppContextTest {
    /** What each promise was settled with, in order. */
    private final List<String> answers = new ArrayList<>();
    /**
     * One promise serves every call, so answers tells calls apart only by position; only the value
     * passed to resolve and the code passed to reject are kept.
     */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            answers.add("resolved " + value);
        }

        @Override
        public void reject(String code, String message) {
            answers.add("rejected " + code);
        }
    };
    private SHApplication app;
    private ReactApplicationContext reactContext;
    private RctAppContext module;
    private SHAppContext context;
    /**
     * Set in setUp to the first device in the list, the one added by the MAC ending 01.
     */
    private String uuid;

    @Before
    public void setUp() throws IOException {
        app = (SHApplication) RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "devices.json");
        try (FileWriter writer = new FileWriter(file)) {
            // The file holds one account and four devices: a two-switch device offering firmware
            // 1.1.0, a 60-watt plug, a device with no switches, and a sensor with one movement
            // entry and one light entry at the same time.
            writer.write("{\"accounts\": [{\"username\": \"ann@example.com\", \"password\": \"Secret123\"}], \"devices\": ["
                    + "{\"type\": 12, \"mac\": \"50-C7-BF-00-00-01\", \"name\": \"Hall switch\", \"switches\": 2, \"newFirmware\": \"1.1.0\"},"
                    + "{\"type\": 16, \"mac\": \"50-C7-BF-00-00-02\", \"name\": \"Plug\", \"switches\": 1, \"watts\": 60},"
                    + "{\"type\": 15, \"mac\": \"50-C7-BF-00-00-04\", \"name\": \"Gateway\", \"switches\": 0},"
                    + "{\"type\": 14, \"mac\": \"50-C7-BF-00-00-05\", \"name\": \"Sensor\", \"moveLog\": [[1765868400000, 1]], \"lightLog\": [[1765868400000, 35]]}]}");
        }
        // The property is set before the app context below adds any device, and tearDown clears it
        // so later tests do not read this file.
        System.setProperty("stubs.devices", file.getPath());
        reactContext = new ReactApplicationContext(app);
        // The module comes from the package's own createNativeModules, so it is the instance JS
        // would get; if no module has that name, module stays null and the first call on it
        // throws.
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            if (reactPackage instanceof AppReactPackage) {
                for (NativeModule m : ((AppReactPackage) reactPackage).createNativeModules(reactContext)) {
                    if (m.getName().equals("AndroidAppContext")) {
                        module = (RctAppContext) m;
                    }
                }
            }
        }
        context = (SHAppContext) app.getAppContext();
        context.cloudReqLogin("ann@example.com", "Secret123");
        // Each request is idled before the next step reads its result; the home id comes from the
        // first home and the uuid from the first device.
        idle();
        context.cloudReqAddHome("Cottage");
        idle();
        module.bindDeviceToHome(context.getHomeList(true).get(0).id, promise);
        idle();
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-01", "ann@example.com", "", 0);
        idle();
        uuid = context.getDeviceList(true).get(0).uuid;
        // Clearing drops setUp's bind answer so the tests' indexes start at 0.
        answers.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.devices");
    }

    private void idle() {
        // Runs the tasks queued on Robolectric's main looper; tests call it before reading answers
        // or the context.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homesAndADevicesInfoReachJs() {
        // The device with no switches is added, and a zigbee device with the sensor's uuid is
        // added to it. answers is cleared again so indexes 0 to 2 match the three calls below.
        String hub = add("50-C7-BF-00-00-04");
        context.reqAddZigbee(hub, "uuid-50c7bf000005");
        idle();
        answers.clear();
        module.getHomeList(true, promise);
        module.getZigbeeList(hub, promise);
        module.getAccessoryInfo(uuid, true, promise);
        idle();

        assertTrue(answers.get(0), answers.get(0).contains("homeList=[{name=Cottage"));
        assertTrue(answers.get(1), answers.get(1).startsWith("resolved {zigbeeList=[{") && answers.get(1).contains("name=Sensor"));
        assertTrue(answers.get(2), answers.get(2).contains("name=Hall switch") && answers.get(2).contains("homeName=Cottage"));
    }

    @Test
    public void renamesSwitchesIconsAndLedPendingTogetherAllSettle() {
        // Nine calls on one device go out before a single idle; all nine must resolve with an
        // empty map, and each change must show on the device bean.
        module.modifyAccessoryName(uuid, "Porch", promise);
        module.setSwitchStatus(uuid, 1, true, promise);
        module.setSwitchWirelessStatus(uuid, 0, false, promise);
        module.modifySwitchName(uuid, 0, "Lamp", promise);
        module.modifyButtonName(uuid, 1, "Fan", promise);
        module.setSwitchIconIndex(uuid, 1, 3, promise);
        module.setButtonIconIndex(uuid, 0, 2, promise);
        module.modifyConnectDeviceName(uuid, "Heater", promise);
        module.setLedStatus(uuid, true, promise);
        idle();

        assertEquals(Collections.nCopies(9, "resolved {}"), answers);
        SHDevBean dev = context.getDeviceByUuid(uuid);
        assertEquals("Porch", dev.name);
        assertEquals(1, dev.switchStatus[1]);
        assertFalse(dev.wirelessSwitchEnable[0]);
        assertEquals("Lamp", dev.switchName[0]);
        assertEquals("Fan", dev.buttonNames[1]);
        assertEquals(3, dev.switchIcons[1]);
        assertEquals(2, dev.buttonIcons[0]);
        assertEquals("Heater", dev.electricalApplianceName);
        assertTrue(dev.ledStatus);
    }

    @Test
    public void aBadNameOrAMissingSwitchIsRejectedWithItsCode() {
        // An empty name is rejected with a negative code. Switch index 5 on the two-switch device
        // is rejected with -83049, and switch 0 stays at 0.
        module.validateName("", promise);
        module.setSwitchStatus(uuid, 5, true, promise);
        idle();

        assertTrue(answers.get(0), answers.get(0).startsWith("rejected -"));
        assertEquals("rejected -83049", answers.get(1));
        assertEquals(0, context.getDeviceByUuid(uuid).switchStatus[0]);
    }

    @Test
    public void aDeviceIsMovedThenDeleted() {
        context.cloudReqAddRoom(context.getHomeList(true).get(0).id, 0, "Hall");
        idle();
        String homeId = context.getHomeList(true).get(0).id;
        // setAccessoryRoom takes the room id first and the home id second; the room is the one
        // just added.
        module.setAccessoryRoom(uuid, context.getHomeList(true).get(0).roomList.get(0).id, homeId, promise);
        idle();
        assertEquals("Hall", context.getHomeList(true).get(0).getRoomOfDevice(uuid).name);

        module.deleteAccessory(uuid, promise);
        idle();
        // Both the move and the delete resolve with empty maps, and the device list is then empty.
        assertEquals("[resolved {}, resolved {}]", answers.toString());
        assertEquals(0, context.getDeviceList(true).size());
    }

    @Test
    public void aDeletedDevicesQrCodeAndFirmwareStatusStillSettle() {
        module.deleteAccessory(uuid, promise);
        idle();
        // After deletion the QR-code preparation rejects with -6, while the firmware status still
        // resolves, with status false.
        module.prepareOnboardQRCode(uuid, promise);
        module.getFirmwareUpgradeStatus(uuid, false, promise);
        idle();

        assertEquals("[resolved {}, rejected -6, resolved {status=false}]", answers.toString());
    }

    /** The uuid of the device newly added by its QR code (its MAC here). */
    private String add(String mac) {
        context.devReqAddDeviceByQRCode(mac, "ann@example.com", "", 0);
        idle();
        ArrayList<SHDevBean> devices = context.getDeviceList(true);
        return devices.get(devices.size() - 1).uuid;
    }

    @Test
    public void aPlugsPriceAndPowerAndASensorsLog() {
        String plug = add("50-C7-BF-00-00-02");
        String sensor = add("50-C7-BF-00-00-05");
        // In call order the answers are: 0 price save, 1 power detail, 2 log list, 3 plug info, 4
        // clear log, 5 sensitivity, 6 log list after clearing, 7 unknown device's power detail.
        // Index 2 still holds the entry because the clear is only sent after the first idle.
        WritableMap price = Arguments.createMap();
        price.putInt("enable", 1);
        price.putInt("priceType", 0);
        price.putString("singlePrice", "0.5");
        module.saveElectricPriceInfo(plug, price, promise);
        module.getPowerUsageDetail(plug, 0, promise);
        module.getLogList(sensor, true, promise);
        idle();
        module.getAccessoryInfo(plug, true, promise);
        module.clearLog(sensor, promise);
        module.modifySensitivity(sensor, 3, promise);
        idle();
        module.getLogList(sensor, true, promise);
        module.getPowerUsageDetail("no-such-device", 0, promise);
        idle();

        assertTrue(answers.get(1), answers.get(1).startsWith("resolved {powerUsageList=[{number=1, avgPower="));
        // The time prints as 1.7658684E12 because it is put into the map as a double.
        assertEquals("resolved {logList=[{time=1.7658684E12, value=1}]}", answers.get(2));
        assertTrue(answers.get(3), answers.get(3).contains("singlePrice=0.5"));
        assertEquals("resolved {logList=[]}", answers.get(6));
        assertEquals("rejected -20506", answers.get(7));
        // This answer, index 8, is asserted without idling, so it must settle within the call
        // itself.
        module.getAccessoryInfo(sensor, false, promise);
        assertTrue(answers.get(8), answers.get(8).contains("sensitivity=3"));
        module.getLuxList(sensor, promise);
        idle();
        assertEquals("resolved {luxList=[{time=1.7658684E12, value=35}]}", answers.get(9));
    }

    @Test
    public void overlappingRequestsEachSettleWithTheirOwnAnswer() {
        // Five calls on three devices are queued together; each answer must land in call order,
        // with the bad switch index rejected between two resolves.
        String plug = add("50-C7-BF-00-00-02");
        String sensor = add("50-C7-BF-00-00-05");
        module.setSwitchStatus(uuid, 0, true, promise);
        module.setSwitchStatus(uuid, 5, true, promise);
        module.setSwitchStatus(plug, 0, true, promise);
        module.getAccessoryInfo(plug, true, promise);
        module.getLogList(sensor, true, promise);
        idle();

        assertEquals(answers.toString(), 5, answers.size());
        assertEquals("[resolved {}, rejected -83049, resolved {}]", answers.subList(0, 3).toString());
        assertTrue(answers.get(3), answers.get(3).contains("name=Plug"));
        assertEquals("resolved {logList=[{time=1.7658684E12, value=1}]}", answers.get(4));
    }

    @Test
    public void firmwareControlModeAndUsageGuide() {
        module.getFirmwareUpgradeStatus(uuid, true, promise);
        module.setNeedShowUsageGuide(3, false, promise);
        module.getNeedShowUsageGuide(3, promise);
        module.prepareOnboardQRCode(uuid, promise);
        module.discoveryDevice(uuid, promise);
        module.getControlMode(promise);
        idle();

        // Three answers are checked with contains, so their order does not matter, and all six
        // calls must settle. Type 12 after prepareOnboardQRCode matches the type the file gives
        // this device.
        assertTrue(answers.toString(), answers.contains("resolved {status=true}"));
        assertTrue(answers.toString(), answers.contains("resolved {needShow=false}"));
        assertTrue(answers.toString(), answers.contains("resolved {controlMode=0}"));
        assertEquals(answers.toString(), 6, answers.size());
        assertEquals(12, context.onboardGetDeviceTypeByQRCode());
    }

    @Test
    public void theDevicesFirmwareSettingUpgradesItAndTellsJs() {
        Activity device = AppRun.start(new Intent(app, AccessoryControlActivity.class).putExtra("extra_device_uuid", uuid));
        // Tapping the firmware text starts the setting screen, which is then built from the intent
        // it started.
        AppRun.tap(device, R.id.accessory_control_firmware_tv);
        ActivityController<DeviceSettingModifyActivity> setting = Robolectric.buildActivity(DeviceSettingModifyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        AppRun.tap(setting.get(), R.id.setting_firmware_upgrade_btn);

        // The upgrade sets the version to the file's newFirmware value and hides the button.
        assertEquals("1.1.0", context.getDeviceByUuid(uuid).firmwareVersion);
        assertEquals(View.GONE, setting.get().findViewById(R.id.setting_firmware_upgrade_btn).getVisibility());
        // back then returnResult hand the setting screen's result to the control screen, whose
        // firmware text must then show the new version.
        AppRun.back(setting.get());
        AppRun.returnResult(setting.get(), device);
        assertEquals("Firmware version: 1.1.0", ((TextView) device.findViewById(R.id.accessory_control_firmware_tv)).getText().toString());
        // The setting screen is paused, stopped and destroyed before the check; exactly one
        // upgradeSetting event carrying "msg" must have reached the React context.
        setting.pause().stop().destroy();
        assertEquals("[upgradeSetting: msg]", reactContext.emittedEvents.toString());
    }

    @Test
    public void theAppPushesToJs() {
        // The static package's sendDataToJS must reach the React context the module was built
        // with, recorded as "name: data".
        SHApplication.getReactPackage().sendDataToJS("updateWorkMode", "msg");

        assertEquals("[updateWorkMode: msg]", reactContext.emittedEvents.toString());
    }
}
