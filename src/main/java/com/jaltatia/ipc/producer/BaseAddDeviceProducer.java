/*
 * Supplies the add-device flow with per-product settings: which device, onboarding and LED types
 * are accepted, which drawables and strings each step shows, and how text changes for device type
 * 1. Callers get the shared instance from getInstance, then set the device type and switch count.
 * Most getters branch on those two fields, so they must be set before the screens ask for
 * resources. The constructor builds one ResourceMap, stored under device type 0, that maps LED
 * types and onboarding types to step-one resources. The protected get-support methods supply the
 * arrays that the public support checks scan.
 */
package com.jaltatia.ipc.producer;

import android.content.Context;
import android.text.SpannableString;
import android.util.SparseArray;

import base.common.util.AppUtils;

import com.jaltatia.tphome.R;

public class BaseAddDeviceProducer {

    /**
     * Tag carried with a drawable ID, in SmartConfigStepOneResource.drawableType and
     * DrawableResource.type, saying whether the resource is a PNG (0) or a GIF (1).
     */
    public static final int DRAWABLE_TYPE_PNG = 0;
    public static final int DRAWABLE_TYPE_GIF = 1;

    /**
     * Token searched for by getTextByResourceId; when the device type is 1, each occurrence is
     * swapped for DEVICE_NAME_TEXT_NVR.
     */
    protected static final String DEVICE_NAME_TEXT_NEED_BE_REPLACED = "摄像机";

    private static final String DEVICE_NAME_TEXT_NVR = "录像机";

    private static final int CONFIG_TITLE_PREPARE_DEVICE = R.string.device_add_smartconfig_one_up_title;
    private static final int CONFIG_TITLE_ADD_DEVICE = R.string.device_add_smartconfig_three_guide_title;

    //支持的设备类型
    private static final int[] CONFIG_SUPPORT_DEVICE_TYPE = {0, 1};

    //支持的配对方式
    private static final int[] CONFIG_SUPPORT_ONBOARDING_TYPE = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    //支持的指示灯类型
    private static final int[] CONFIG_SUPPORT_LED_TYPE = {0, 1, 2};

    /**
     * Device type set through setDeviceType; it is -1 until set. Only the value 1 changes
     * behaviour here, giving NVR drawables, names and text; every other value, including -1, gets
     * the camera resources.
     */
    protected int mDeviceType = -1;
    /**
     * Switch count set through setSwitchNum; getPanelSwitchIconResource maps 2, 3 and 4 to their
     * own icons and anything else to the plain switchboard icon.
     */
    protected int mSwitchNum = 0;

    /**
     * Keyed by device type; the base constructor fills only key 0, so a lookup for type 1 in this
     * map returns null.
     */
    protected SparseArray<ResourceMap> mResourceMap = new SparseArray<>();

    /**
     * Builds the step-one resources for device type 0. The LED map gets one entry for each LED
     * type 0 to 2: type 0 is tagged PNG, and types 1 and 2 are tagged GIF. The onboard map gets a
     * single entry for onboarding type 9, which passes -1 for its failure text.
     */
    protected BaseAddDeviceProducer() {

        SparseArray<SmartConfigStepOneResource> smartConfigStepOneOnboardArray =
                new SparseArray<>();
        smartConfigStepOneOnboardArray.put(9,
                new SmartConfigStepOneResource(R.drawable.device_add_by_smartconfig_step1_wireless_none,
                        R.string.device_add_reonboard_one_content,
                        R.string.device_add_reonboard_ont_confirm,
                        -1,
                        DRAWABLE_TYPE_PNG));
        // Keys match CONFIG_SUPPORT_LED_TYPE. Key 0 is also the fallback in
        // getSmartConfigStepOneResourceByLed, so it must stay present.
        SparseArray<SmartConfigStepOneResource> smartConfigStepOneArray =
                new SparseArray<>();
        smartConfigStepOneArray.put(0,
                new SmartConfigStepOneResource(R.drawable.device_add_by_smartconfig_step1_wireless_none,
                        R.string.device_add_wired_one_guide_content,
                        R.string.device_add_smartconfig_one_ok_common,
                        R.string.device_add_smartconfig_one_error_common,
                        DRAWABLE_TYPE_PNG));

        smartConfigStepOneArray.put(1,
                new SmartConfigStepOneResource(R.drawable.device_add_by_smartconfig_step1_wireless_green,
                        R.string.device_add_smartconfig_one_down_rg_title,
                        R.string.device_add_smartconfig_one_ok,
                        R.string.device_add_smartconfig_one_error,
                        DRAWABLE_TYPE_GIF));
        smartConfigStepOneArray.put(2,
                new SmartConfigStepOneResource(R.drawable.device_add_by_smartconfig_step1_wireless_red,
                        R.string.device_add_smartconfig_one_guide_content_red,
                        R.string.device_add_smartconfig_one_red_ok,
                        R.string.device_add_smartconfig_one_red_error,
                        DRAWABLE_TYPE_GIF));

        // Each setter returns the same ResourceMap, so the three calls chain; no gateway resource
        // is set here.
        ResourceMap resourceMap = new ResourceMap()
                .setSmartConfigStepOneLedMap(smartConfigStepOneArray)
                .setSmartConfigStepOneOnboardMap(smartConfigStepOneOnboardArray)
                .setTypeStringResource(R.string.device_add_type_wireless_ipc);
        mResourceMap.put(0, resourceMap);
    }

    private static AddDeviceProducer INSTANCE = null;

    /**
     * Double-checked lazy creation: the unlocked first check skips the lock once the instance
     * exists. The second check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static AddDeviceProducer getInstance() {
        if (INSTANCE == null) {
            synchronized (BaseAddDeviceProducer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AddDeviceProducer();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Overridable source for supportOnBoardingType; a subclass can return another array to change
     * what is accepted without touching the search. The LED and device-type getters below work the
     * same way.
     */
    protected int[] getSupportOnBoardingType() {
        return CONFIG_SUPPORT_ONBOARDING_TYPE;
    }

    protected int[] getSupportLEDType() {
        return CONFIG_SUPPORT_LED_TYPE;
    }

    protected int[] getSupportDeviceType() {
        return CONFIG_SUPPORT_DEVICE_TYPE;
    }

    public boolean supportDeviceAddByType() {
        return true;
    }

    public boolean supportOnboardingWithQrcode() {
        return true;
    }

    /**
     * Linear scan of the supported list. For example, 9 is accepted, while 0 and 10 are rejected,
     * since the array holds 1 to 9.
     */
    public boolean supportOnBoardingType(int type) {
        for (int t : getSupportOnBoardingType()) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over getSupportDeviceType: 0 and 1 pass, while -1, the unset mDeviceType, does
     * not.
     */
    public boolean supportDeviceType(int type) {
        for (int t : getSupportDeviceType()) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over getSupportLEDType: 0, 1 and 2 pass.
     */
    public boolean supportLEDType(int type) {
        for (int t : getSupportLEDType()) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    public boolean gotoAddSuccessDirectlyWithUuid() {
        return false;
    }

    public int getConnectingWifiDrawable() {
        return R.drawable.device_add_by_smartconfig_step3_wireless_gif;
    }

    public int getAddingDeviceDrawable() {
        // Type 1 gets the NVR image; any other value, including the unset -1, gets the camera GIF.
        if (mDeviceType == 1) {
            return R.drawable.nvr_add_3;
        }
        return R.drawable.device_add_by_smartconfig_step3_add_gif;
    }

    /**
     * Only LED types 1 and 2 have a failure drawable, both tagged GIF. For 0 or any other value
     * this returns null, so callers must check before reading res.
     */
    public DrawableResource getConnectWifiFailedDrawable(int led) {
        if (led == 1) {
            return new DrawableResource(R.drawable.device_add_smartconfig_three_error_green, DRAWABLE_TYPE_GIF);
        }
        if (led == 2) {
            return new DrawableResource(R.drawable.device_add_smartconfig_three_error_red, DRAWABLE_TYPE_GIF);
        }
        return null;
    }

    public DrawableResource getAddDeviceFailedDrawable() {
        // The type 1 failure drawable is tagged PNG, while the default one is tagged GIF, so
        // callers should read the type rather than assume one.
        if (mDeviceType == 1) {
            return new DrawableResource(R.drawable.device_add_nvr_3_error, DRAWABLE_TYPE_PNG);
        }
        return new DrawableResource(R.drawable.device_add_by_smartconfig_step3_add__fail_gif, DRAWABLE_TYPE_GIF);
    }

    public void setDeviceType(int type) {
        mDeviceType = type;
    }

    public void setSwitchNum(int switchNum) {
        mSwitchNum = switchNum;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getSwitchNum() {
        return mSwitchNum;
    }

    /**
     * Loads the string and, for device type 1 only, replaces every occurrence of the camera token
     * with the NVR token using String.replace; other types get the string unchanged.
     */
    public String getTextByResourceId(Context context, int resId, boolean hasGuideTitle) {
        String contentText = context.getString(resId);
        if (mDeviceType == 1) {
            contentText = contentText.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED,
                    DEVICE_NAME_TEXT_NVR);
        }
        return contentText;
    }

    public SpannableString getDeviceChangeOnboardModeGuideContent(Context context) {
        return AppUtils.getHighlightSpannableString(R.string.onboard_mode_change_guide_content_default,
                R.string.onboard_mode_change_guide_keyword,
                context, R.color.theme_highlight_on_bright_bg, null);
    }

    /**
     * Picks the guide text by LED type, with 1 and 2 getting their own and anything else the
     * default. Every case highlights the same reset-time string in the same colour.
     */
    public SpannableString getDeviceResetGuideContent(Context context, int led) {
        switch (led) {
            case 1:
                return AppUtils.getHighlightSpannableString(R.string.device_add_smartconfig_reset_rg_guide_content,
                        R.string.device_add_smartconfig_reset_time,
                        context, R.color.theme_highlight_on_bright_bg, null);
            case 2:
                return AppUtils.getHighlightSpannableString(R.string.device_add_smartconfig_reset_red_guide_content,
                        R.string.device_add_smartconfig_reset_time,
                        context, R.color.theme_highlight_on_bright_bg, null);
            default:
                return AppUtils.getHighlightSpannableString(R.string.device_add_smartconfig_reset_guide_content,
                        R.string.device_add_smartconfig_reset_time,
                        context, R.color.theme_highlight_on_bright_bg, null);
        }
    }

    public int getDeviceIconResource() {
        return mDeviceType == 1 ?
                R.drawable.device_add_nvr_by_qrcode :
                R.drawable.device_add_tips_ipc;
    }

    public String getDeviceName(Context context, boolean isSingle) {
        return mDeviceType == 1 ?
                context.getString(R.string.device_add_type_nvr) :
                context.getString(R.string.device_add_type_ipc);
    }

    /**
     * Example: mSwitchNum 3 gives choose_device_switchboard3_off, while 0, 1, 5 or any other value
     * fall to the generic choose_device_switchboard.
     */
    public int getPanelSwitchIconResource() {
        switch (mSwitchNum) {
            case 2:
                return R.drawable.choose_device_switchboard2_off;
            case 3:
                return R.drawable.choose_device_switchboard3_off;
            case 4:
                return R.drawable.choose_device_switchboard4_off;
            case 0:
            default:
                return R.drawable.choose_device_switchboard;
        }
    }

    public boolean hasAudioConfig() {
        return true;
    }

    public boolean hasVoiceDefault() {
        return true;
    }

    public boolean hasAddDeviceTips() {
        return true;
    }

    public int getAutoScanTitle() {
        return R.string.onboarding_device_add_auto_scan_guide_title;
    }

    public int getDeviceResetGuideImageRes() {
        return R.drawable.device_reset_again;
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller affect every later lookup
     * on this shared instance.
     */
    public SparseArray<ResourceMap> getResourceMap() {
        return mResourceMap;
    }

    public int getOnboardPort() {
        return 80;
    }

    public int getPrepareDeviceTitle() {
        return CONFIG_TITLE_PREPARE_DEVICE;
    }

    /**
     * Both softap tip getters return null here, so callers need a null check.
     */
    public SpannableString getSoftapHelpTipsOne(Context context) {
        return null;
    }

    public SpannableString getSoftapHelpTipsTwo(Context context) {
        return null;
    }

    /**
     * Per-device-type bundle of step-one resources: an LED-keyed map, an onboarding-keyed map, an
     * optional gateway resource and a type label string ID. It is an inner class, so each instance
     * is created through an enclosing producer, as the constructor does.
     */
    public class ResourceMap {

        private SparseArray<SmartConfigStepOneResource> smartConfigStepOneLedMap;
        private SparseArray<SmartConfigStepOneResource> smartConfigStepOneOnboardMap;
        private SmartConfigStepOneResource smartConfigStepOneGatewayResource;
        private int typeStringResource;

        public ResourceMap setSmartConfigStepOneLedMap(SparseArray<SmartConfigStepOneResource> arrayList) {
            this.smartConfigStepOneLedMap = arrayList;
            return this;
        }

        public ResourceMap setSmartConfigStepOneOnboardMap(SparseArray<SmartConfigStepOneResource> arrayList) {
            this.smartConfigStepOneOnboardMap = arrayList;
            return this;
        }

        public ResourceMap setSmartConfigStepOneGatewayResource(SmartConfigStepOneResource r) {
            this.smartConfigStepOneGatewayResource = r;
            return this;
        }

        public ResourceMap setTypeStringResource(int stringResource) {
            this.typeStringResource = stringResource;
            return this;
        }

        public SparseArray<SmartConfigStepOneResource> getSmartConfigStepOneOnboardMap() {
            return smartConfigStepOneOnboardMap;
        }

        /**
         * Falls back to the LED type 0 entry when the requested key is absent. For example, asking
         * for LED 5 in the base map returns the type 0 resource, while 2 returns its own. The LED
         * map must have been set before this is called.
         */
        public SmartConfigStepOneResource getSmartConfigStepOneResourceByLed(int led) {
            SmartConfigStepOneResource ledResource = smartConfigStepOneLedMap.get(led);
            if (ledResource == null) {
                ledResource = smartConfigStepOneLedMap.get(0);
            }
            return ledResource;
        }

        /**
         * Null for the map the base constructor builds, since that constructor never calls the
         * gateway setter.
         */
        public SmartConfigStepOneResource getSmartConfigStepOneGatewayResource() {
            return smartConfigStepOneGatewayResource;
        }

        public int getTypeStringResource() {
            return typeStringResource;
        }
    }

    /**
     * Holder for one step-one option: a drawable, its PNG/GIF tag and three string IDs for the
     * guide, success and failure texts. The onboarding type 9 entry passes -1 as its failure text.
     */
    public class SmartConfigStepOneResource {

        public SmartConfigStepOneResource(int d, int guideContent, int okContent, int errorContent, int type) {
            drawable = d;
            this.guideContent = guideContent;
            this.okContent = okContent;
            this.notOkContent = errorContent;
            drawableType = type;
        }

        public int drawable;
        public int drawableType;
        public int guideContent;
        public int okContent;
        public int notOkContent;
    }

    /**
     * Pairs a drawable ID with its DRAWABLE_TYPE_ tag.
     */
    public class DrawableResource {
        public int res;
        public int type;

        public DrawableResource(int r, int t) {
            res = r;
            type = t;
        }
    }

}
