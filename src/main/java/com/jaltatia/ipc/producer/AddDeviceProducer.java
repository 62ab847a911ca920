/*
 * Supplies the device-specific images, strings and guide texts that the add-device flow shows for
 * device types 11, 12, 15 and 16. The constructor fills the inherited mResourceMap, keyed by
 * device type, with step-one resources split by LED status and by onboarding value. It also builds
 * the list of selectable device categories. Most getters switch on getDeviceType(), and for type
 * 12 also on getSwitchNum(), so what they return depends on the device state already set on the
 * producer when they are called. The remaining overrides return fixed capability flags, arrays or
 * ids that are the same for every device type.
 */
package com.jaltatia.ipc.producer;

import android.content.Context;
import android.text.SpannableString;
import android.util.SparseArray;

import base.common.util.AppUtils;
import linkage.display.LinkageDisplayUtils;

import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceProducer extends BaseAddDeviceProducer {
    /**
     * Resource id returned unchanged by getPrepareDeviceTitle, whatever the device type.
     */
    private static final int CONFIG_TITLE_PREPARE_DEVICE = R.string.device_prepare_title;
    /**
     * Positional placeholder that getTextByResourceId swaps for the device name with a literal
     * String.replace, not String.format, so other format tokens in the text are left as they are.
     */
    protected static final String DEVICE_NAME_TEXT_NEED_BE_REPLACED_STR1 = "%1$s";

    /**
     * Returned as-is by getSupportDeviceType; these are exactly the four keys the constructor
     * registers in mResourceMap.
     */
    private static final int[] CONFIG_SUPPORT_DEVICE_TYPE = new int[]{11, 12, 15, 16};
    /**
     * Returned by getSupportOnBoardingType; the AP onboard map's key 2 is one of these values.
     */
    private static final int[] CONFIG_SUPPORT_ONBOARDING_TYPE = new int[] {1, 2};

    /**
     * Returned by getSupportLEDType; each LED map built in the constructor has entries for exactly
     * these two keys.
     */
    private static final int[] CONFIG_SUPPORT_LED_STATUS = new int[]{0, 1};



    /**
     * Filled once by the constructor and handed out by getAddDeviceCategoryList as the same list
     * object, so changes a caller makes are seen by every later caller.
     */
    private List<AddDeviceCategory> mAddDeviceCategoryList = new ArrayList<>();

    /**
     * Inner, non-static class, so each instance is tied to its producer; addDeviceType returns
     * this so that several types can be chained while a category is built.
     */
    public class AddDeviceCategory{
        public List<AddDeviceType> deviceTypeList = new ArrayList<>();

        public AddDeviceCategory addDeviceType(AddDeviceType deviceType){
            deviceTypeList.add(deviceType);
            return this;
        }
    }

    /**
     * One selectable entry: type is the device type code, drawable and name are resource ids, and
     * curOnboardingType is the onboarding value used for that entry.
     */
    public class AddDeviceType{
        public int type;
        public int drawable;
        public int name;
        public int curOnboardingType;
        public boolean isGateway;
        public boolean isMultiButton;

        /**
         * Parameter order is type, drawable, name, curOnboardingType, isGateway, isMultiButton;
         * the constructor calls below rely on this order, so the two booleans must not be swapped.
         */
        public AddDeviceType(int type, int drawable, int name, int curOnboardingType, boolean isGateway,
                             boolean isMultiButton) {
            this.type = type;
            this.drawable = drawable;
            this.name = name;
            this.isGateway = isGateway;
            this.curOnboardingType = curOnboardingType;
            this.isMultiButton = isMultiButton;
        }
    }

    /**
     * For each supported type it builds a SparseArray keyed by LED status and another keyed by
     * onboarding value, then stores both in one ResourceMap under that type. A SparseArray lookup
     * with a key that was never put returns null.
     */
    protected AddDeviceProducer(){
        SparseArray<SmartConfigStepOneResource> smartConfigStepOneLightLedMap = new SparseArray<>();
        // LED status 0 uses the common ok and error strings, while status 1 uses the _rg variants;
        // the same split is repeated for the panel and the plug.
        smartConfigStepOneLightLedMap.put(0, new SmartConfigStepOneResource(R.drawable.choose_device_lightcontrol,
            R.string.device_prepare_guide_content_light_control_default, R.string.device_add_smartconfig_one_ok_common,
            R.string.device_add_smartconfig_one_error_common, 0));
        smartConfigStepOneLightLedMap.put(1, new SmartConfigStepOneResource(R.drawable.choose_device_lightcontrol,
            R.string.device_prepare_guide_content_light_control_rg, R.string.device_prepare_ok_content_rg,
            R.string.device_prepare_not_ok_content_rg, 0));

        SparseArray<SmartConfigStepOneResource> smartConfigStepOneLightOnboardMap = new SparseArray<>();
        // Onboard entries pass -1 as the fourth argument, in the place where the LED entries pass
        // an error string id.
        smartConfigStepOneLightOnboardMap.put(9, new SmartConfigStepOneResource(
            R.drawable.choose_device_lightcontrol, R.string.device_add_reonboard_one_content_light_cotroller, R.string.device_add_reonboard_ont_confirm,
            -1, 0));

        // Type 11 is the only type that also gets a gateway step-one resource, which uses the _rg
        // ok and not-ok strings.
        mResourceMap.put(11, new ResourceMap().setSmartConfigStepOneLedMap(smartConfigStepOneLightLedMap)
                .setSmartConfigStepOneOnboardMap(smartConfigStepOneLightOnboardMap)
                .setTypeStringResource(R.string.device_name_light_controller)
                .setSmartConfigStepOneGatewayResource(
                        new SmartConfigStepOneResource(R.drawable.choose_device_lightcontrol,
                        R.string.device_prepare_guide_content_light_control_gateway_rg,
                        R.string.device_prepare_ok_content_rg,
                        R.string.device_prepare_not_ok_content_rg, 0)));

        SparseArray<SmartConfigStepOneResource> smartConfigStepOneSwitchPanelLedMap = new SparseArray<>();
        smartConfigStepOneSwitchPanelLedMap.put(0, new SmartConfigStepOneResource(R.drawable.choose_device_switchboard,
            R.string.device_prepare_guide_content_panel_switch_default, R.string.device_add_smartconfig_one_ok_common,
            R.string.device_add_smartconfig_one_error_common, 0));
        smartConfigStepOneSwitchPanelLedMap.put(1, new SmartConfigStepOneResource(
            R.drawable.choose_device_switchboard, R.string.device_prepare_guide_content_panel_switch_rg, R.string.device_prepare_ok_content_rg,
                R.string.device_prepare_not_ok_content_rg, 0));
        SparseArray<SmartConfigStepOneResource> smartConfigStepOneSwitchPanelOnboardMap = new SparseArray<>();
        smartConfigStepOneSwitchPanelOnboardMap.put(9, new SmartConfigStepOneResource(
            R.drawable.choose_device_switchboard, R.string.device_add_reonboard_one_content_switch_pannel, R.string.device_add_reonboard_ont_confirm,
            -1, 0));
        mResourceMap.put(12, new ResourceMap().setSmartConfigStepOneLedMap(smartConfigStepOneSwitchPanelLedMap)
                .setSmartConfigStepOneOnboardMap(smartConfigStepOneSwitchPanelOnboardMap)
                .setTypeStringResource(R.string.device_name_panel_switch));

        SparseArray<SmartConfigStepOneResource> smartConfigStepOneApLedMap = new SparseArray<>();
        // For the AP both LED statuses map to identical resources, so the LED status does not
        // change what is shown for type 15.
        smartConfigStepOneApLedMap.put(0, new SmartConfigStepOneResource(
            R.drawable.choose_device_ap, R.string.device_add_onboard_one_content_ap_gateway, R.string.device_add_onboard_ap_confirm,
                -1, 0));
        smartConfigStepOneApLedMap.put(1, new SmartConfigStepOneResource(
            R.drawable.choose_device_ap, R.string.device_add_onboard_one_content_ap_gateway, R.string.device_add_onboard_ap_confirm,
                -1, 0));

        SparseArray<SmartConfigStepOneResource> smartConfigStepOneApOnboardMap = new SparseArray<>();
        // The AP is keyed by onboarding value 2, while the light controller, panel and plug use
        // key 9.
        smartConfigStepOneApOnboardMap.put(2, new SmartConfigStepOneResource(
            R.drawable.choose_device_ap, R.string.device_add_onboard_one_content_ap_gateway,
            R.string.device_add_onboard_ap_confirm, -1, 0));

        mResourceMap.put(15,
            new ResourceMap().setSmartConfigStepOneLedMap(smartConfigStepOneApLedMap)
                    .setSmartConfigStepOneOnboardMap(smartConfigStepOneApOnboardMap)
                    .setTypeStringResource(R.string.device_name_ap_panel_gateway_no_bracket));

        SparseArray<SmartConfigStepOneResource> smartConfigStepOnePlugLedMap = new SparseArray<>();
        smartConfigStepOnePlugLedMap.put(0, new SmartConfigStepOneResource(
                R.drawable.choose_device_plug, R.string.device_prepare_guide_content_adaptor_default,
                R.string.device_add_smartconfig_one_ok_common, R.string.device_add_smartconfig_one_error_common,
                0));
        smartConfigStepOnePlugLedMap.put(1, new SmartConfigStepOneResource(
                R.drawable.choose_device_plug, R.string.device_prepare_guide_content_adaptor_rg,
                R.string.device_prepare_ok_content_rg, R.string.device_prepare_not_ok_content_rg,
                0));

        SparseArray<SmartConfigStepOneResource> smartConfigStepOnePlugOnboardMap = new SparseArray<>();
        smartConfigStepOnePlugOnboardMap.put(9, new SmartConfigStepOneResource(
                R.drawable.choose_device_plug, R.string.device_add_onboard_one_content_adaptor,
                R.string.device_add_reonboard_ont_confirm,
                -1, 0));
        mResourceMap.put(16, new ResourceMap().setSmartConfigStepOneLedMap(smartConfigStepOnePlugLedMap)
                .setSmartConfigStepOneOnboardMap(smartConfigStepOnePlugOnboardMap)
                .setTypeStringResource(R.string.device_name_adaptor));

        // Categories keep insertion order. Type 12 appears twice in this category, once with
        // onboarding value 101 and once with 1, so entries are told apart by the whole record and
        // not by type alone.
        mAddDeviceCategoryList.add(new AddDeviceCategory()
                .addDeviceType(new AddDeviceType(12, R.drawable.zigbee_ln, R.string.device_name_zigbee_live_panel_switch_no_bracket, 101, false, true))
                .addDeviceType(new AddDeviceType(13, R.drawable.zigbee_sticker, R.string.device_name_zigbee_sticker_no_bracket, 101, false, true))
                .addDeviceType(new AddDeviceType(12, R.drawable.zigbee_wire, R.string.device_name_wifi_wire_panel_switch_no_bracket, 1, false, true))
        );

        mAddDeviceCategoryList.add(new AddDeviceCategory()
                .addDeviceType(new AddDeviceType(14, R.drawable.body_detector_hint, R.string.device_name_body_sensor_no_bracket, 101, false, false))
        );

        // Entries with isGateway true; the light-controller gateway record is also added to the
        // next category.
        mAddDeviceCategoryList.add(new AddDeviceCategory()
                .addDeviceType(new AddDeviceType(15, R.drawable.ap, R.string.device_name_ap_panel_gateway_no_bracket, 2, true, false))
                .addDeviceType(new AddDeviceType(11, R.drawable.lightcontroller_gateway, R.string.device_name_light_controller_gateway, 1, true, false))
        );

        mAddDeviceCategoryList.add(new AddDeviceCategory()
                .addDeviceType(new AddDeviceType(11, R.drawable.lightcontroller_gateway, R.string.device_name_light_controller_gateway, 1, true, false))
                .addDeviceType(new AddDeviceType(11, R.drawable.lightcontroller_wifi, R.string.device_name_light_controller_wifi, 1, false, false))
        );

        mAddDeviceCategoryList.add(new AddDeviceCategory()
                .addDeviceType(new AddDeviceType(16, R.drawable.plug_hint, R.string.device_name_adaptor, 1, false, false))
        );
    }

    /**
     * Returns the live list built in the constructor, not a copy.
     */
    public List<AddDeviceCategory> getAddDeviceCategoryList() {
        return mAddDeviceCategoryList;
    }

    /**
     * Chooses the step-three error image, always with 0 as the second argument. For example, type
     * 12 with getSwitchNum() 3 gives step3_switchboard3_err, while a switch count of 1 or anything
     * outside 2–4 gives the generic step3_switchboard_err. Types other than 15, 12 and 16,
     * including 11, fall through to the light-controller image.
     */
    @Override
    public DrawableResource getAddDeviceFailedDrawable() {
        DrawableResource result;
        switch (getDeviceType()) {
            case 15:
                result = new DrawableResource(R.drawable.step3_wireless_err, 0);
                break;
            case 12:
                switch (getSwitchNum()) {
                    case 2:
                        result = new DrawableResource(R.drawable.step3_switchboard2_err, 0);
                        break;
                    case 3:
                        result = new DrawableResource(R.drawable.step3_switchboard3_err, 0);
                        break;
                    case 4:
                        result = new DrawableResource(R.drawable.step3_switchboard4_err, 0);
                        break;
                    default:
                        result = new DrawableResource(R.drawable.step3_switchboard_err, 0);
                }
                break;
            case 16:
                result = new DrawableResource(R.drawable.step3_plug_err, 0);
                break;
            default:
                result = new DrawableResource(R.drawable.step3_lightcontrol_err, 0);
        }
        return result;
    }

    @Override
    public int getAddingDeviceDrawable() {
        int result;
        switch (getDeviceType()) {
            case 15:
                result = R.drawable.add_ap_gateway_adding_device;
                break;
            case 12:
                switch (getSwitchNum()) {
                    case 2:
                        result = R.drawable.add_switchboard2_adding_device;
                        break;
                    case 3:
                        result = R.drawable.add_switchboard3_adding_device;
                        break;
                    case 4:
                        result = R.drawable.add_switchboard4_adding_device;
                        break;
                    default:
                        result = R.drawable.add_switchboard1_adding_device;
                }
                break;
            case 16:
                result = R.drawable.add_plug_adding_device;
                break;
            default:
                result = R.drawable.add_lightcontorller_adding_device;
        }
        return result;
    }

    @Override
    public DrawableResource getConnectWifiFailedDrawable(int type) {
        DrawableResource result;
        switch (getDeviceType()) {
            case 15:
                result = new DrawableResource(R.drawable.step2_wireless_err, 0);
                break;
            case 12:
                switch (getSwitchNum()) {
                    case 2:
                        result = new DrawableResource(R.drawable.step2_switchboard2_err, 0);
                        break;
                    case 3:
                        result = new DrawableResource(R.drawable.step2_switchboard3_err, 0);
                        break;
                    case 4:
                        result = new DrawableResource(R.drawable.step2_switchboard4_err, 0);
                        break;
                    default:
                        result = new DrawableResource(R.drawable.step2_switchboard_err, 0);
                }
                break;
            case 16:
                result = new DrawableResource(R.drawable.step2_plug_err, 0);
                break;
            default:
                result = new DrawableResource(R.drawable.err_lightcontrol, 0);
        }
        return result;
    }

    @Override
    public int getConnectingWifiDrawable() {
        int result;
        switch (getDeviceType()) {
            case 15:
                result = R.drawable.add_ap_gateway_connect_internet;
                break;
            case 12:
                switch (getSwitchNum()) {
                    case 2:
                        result = R.drawable.add_switchboard2_connect_internet;
                        break;
                    case 3:
                        result = R.drawable.add_switchboard3_connect_internet;
                        break;
                    case 4:
                        result = R.drawable.add_switchboard4_connect_internet;
                        break;
                    default:
                        result = R.drawable.add_switchboard1_connect_internet;
                }
                break;
            case 16:
                result = R.drawable.add_plug_connect_internet;
                break;
            default:
                result = R.drawable.add_lightcontroller_connect_internet;
        }
        return result;
    }

    @Override
    public SpannableString getDeviceChangeOnboardModeGuideContent(Context context) {
        int deviceType = this.getDeviceType();
        int text = deviceType != 12 ? R.string.onboard_mode_change_guide_content_default
                : R.string.onboard_mode_change_guide_content_switch_panel;
        return AppUtils.formatHighlightText(text, R.string.onboard_mode_change_guide_keyword, context, R.color.theme_highlight_on_bright_bg,
                null);
    }

    @Override
    public int getDeviceIconResource() {
        int result;
        switch (getDeviceType()) {
            case 11:
                result= R.drawable.choose_device_lightcontrol;
                break;
            case 12:
                result= getPanelSwitchIconResource();
                break;
            case 15:
                result= R.drawable.choose_device_ap;
                break;
            case 16:
                result = R.drawable.choose_device_plug;
                break;
            default:
                result = R.drawable.light1_off;
        }
        return result;
    }

    @Override
    public String getDeviceName(Context context, boolean multiButton) {
        return LinkageDisplayUtils.getDeviceName(context, getDeviceType(), multiButton, false, false);
    }


    @Override
    public SpannableString getDeviceResetGuideContent(Context context, int ledStatus) {
        int content;
        switch (getDeviceType()) {
            case 12:
                if(ledStatus == 1){
                    content = R.string.device_add_smartconfig_reset_rg_switch_panel_guide_content;
                } else if (ledStatus == 2) {
                    content = R.string.device_add_smartconfig_reset_red_switch_panel_guide_content;
                } else {
                    content = R.string.device_add_smartconfig_reset_switch_panel_guide_content;
                }
                break;
            default:
                if(ledStatus == 1){
                    content = R.string.device_add_smartconfig_reset_rg_guide_content;
                } else if (ledStatus == 2) {
                    content = R.string.device_add_smartconfig_reset_red_guide_content;
                } else {
                    content = R.string.device_add_smartconfig_reset_guide_content;
                }

        }
        return AppUtils.formatHighlightText(content, R.string.device_add_smartconfig_reset_time, context, R.color.theme_highlight_on_bright_bg, null);
    }

    @Override
    public int getDeviceResetGuideImageRes() {
        int result;
        switch (getDeviceType()) {
            case 12:
                result = R.drawable.choose_device_switchboard2_off;
                break;
            default:
                result = R.drawable.device_reset_again;
        }
        return result;
    }

    @Override
    public SpannableString getSoftapHelpTipsOne(Context context) {
        int tipsResId;
        switch (getDeviceType()) {
            case 12:
                tipsResId = R.string.onboarding_softap_help_tips_one_switch_panel;
                break;
            default:
                tipsResId = R.string.onboarding_softap_help_tips_one;
        }
        return AppUtils.formatHighlightText(tipsResId, R.string.onboarding_softap_help_tips_one_keyword_two, context,
            R.color.theme_highlight_on_bright_bg, AppUtils.formatHighlightText(tipsResId,
                R.string.onboarding_softap_help_tips_one_keyword_one, context, R.color.theme_highlight_on_bright_bg,
                null));
    }

    @Override
    public SpannableString getSoftapHelpTipsTwo(Context context) {
        int tipsResId;
        switch (getDeviceType()) {
            case 12:
                tipsResId = R.string.onboarding_softap_help_tips_two_switch_panel;
                break;
            default:
                tipsResId = R.string.onboarding_softap_help_tips_two;
        }
        return new SpannableString(context.getString(tipsResId));
    }

    @Override
    protected int[] getSupportDeviceType() {
        return CONFIG_SUPPORT_DEVICE_TYPE;
    }

    @Override
    protected int[] getSupportLEDType() {
        return CONFIG_SUPPORT_LED_STATUS;
    }

    @Override
    protected int[] getSupportOnBoardingType() {
        return CONFIG_SUPPORT_ONBOARDING_TYPE;
    }

    @Override
    public String getTextByResourceId(Context context, int strRes, boolean multiButton) {
        String result = context.getString(strRes);
        int deviceType = getDeviceType();
        String deviceName = LinkageDisplayUtils.getDeviceName(context, deviceType, multiButton, false, false);
        // When the name is empty no replacement is made, so the placeholder stays in the returned
        // text.
        if (!deviceName.isEmpty()) {
            result = result.replace("\u6444\u50cf\u673a",
                deviceName);
            result = result.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED_STR1, deviceName);
        }
        return result;
    }

    @Override
    public boolean hasAddDeviceTips() {
        return false;
    }

    /**
     * Forwards all three linkage flags as given, unlike the two-argument overload, which fixes the
     * last two to false.
     */
    public String getDeviceName(Context context, boolean supportLinkageCamera, boolean supportLinkagePlug, boolean supportLinkageSenser) {
        return LinkageDisplayUtils.getDeviceName(context, getDeviceType(), supportLinkageCamera, supportLinkagePlug, supportLinkageSenser);
    }

    @Override
    public boolean hasAudioConfig() {
        return false;
    }

    @Override
    public boolean hasVoiceDefault() {
        return false;
    }

    @Override
    public int getAutoScanTitle() {
        return R.string.onboarding_device_add_auto_scan_guide_title;
    }

    @Override
    public int getOnboardPort() {
        // Fixed port, the same for every device type.
        return 5683;
    }

    @Override
    public int getPrepareDeviceTitle() {
        return CONFIG_TITLE_PREPARE_DEVICE;
    }

    @Override
    public boolean gotoAddSuccessDirectlyWithUuid() {
        return true;
    }

    @Override
    public boolean supportDeviceAddByType() {
        return false;
    }

    @Override
    public boolean supportOnboardingWithQrcode() {
        return false;
    }
}
