/*
 * Collects the app's shared literal constants in five static nested holders: integer request
 * codes, integer result codes, and string keys under holders named for intent extras, settings and
 * preferences. The holders have no methods and no state, so other code reads the fields directly,
 * for example AppConstants.RequestCodes.code601. Every field is static final and set from a
 * literal, which makes it a compile-time constant. Java copies such a value into each class that
 * uses it, so a changed value only reaches callers that are recompiled.
 */
package com.jaltatia.ipc.app;

/**
 * The outer class has no fields of its own and only groups the nested holders. Because those
 * holders are static, they are used without any AppConstants instance.
 */
public class AppConstants {
    /**
     * Every field here is named code followed by its own value. Values are therefore unique
     * exactly as field names are, and the compiler rejects a duplicate name. The fields are
     * grouped by hundreds with blank lines between groups, but the order in which they are
     * declared does not follow their numeric order.
     */
    public static class RequestCodes {
        /**
         * code507, code508, code509 and code1607 open the class ahead of their own groups further
         * down (code501 to code506, code1601 to code1606). A search for the next free number must
         * cover the whole class, not just the block where the group seems to start.
         */
        public static final int code507 = 507;
        public static final int code1607 = 1607;
        public static final int code508 = 508;
        public static final int code509 = 509;
        public static final int code601 = 601;
        public static final int code602 = 602;
        public static final int code603 = 603;
        public static final int code604 = 604;
        public static final int code605 = 605;
        public static final int code606 = 606;

        /**
         * The 7xx group has a single member, code701. The 8xx group runs without a gap from
         * code800 to code820, split between this block and the next.
         */
        public static final int code701 = 701;
        public static final int code800 = 800;
        public static final int code801 = 801;
        public static final int code802 = 802;
        public static final int code803 = 803;
        public static final int code804 = 804;
        public static final int code805 = 805;
        public static final int code806 = 806;

        public static final int code807 = 807;
        public static final int code808 = 808;
        public static final int code809 = 809;
        public static final int code810 = 810;
        public static final int code811 = 811;
        public static final int code812 = 812;
        public static final int code813 = 813;
        public static final int code814 = 814;
        public static final int code815 = 815;
        public static final int code816 = 816;
        public static final int code817 = 817;
        public static final int code818 = 818;
        public static final int code819 = 819;
        public static final int code820 = 820;

        /**
         * code1011 to code1013 are declared with the 1xx codes, although their values lie between
         * the 10xx block (code1001 to code1003) and the 11xx block (code1101 onward).
         */
        public static final int code101 = 101;
        public static final int code102 = 102;
        public static final int code103 = 103;
        public static final int code104 = 104;
        public static final int code1011 = 1011;
        public static final int code1012 = 1012;
        public static final int code1013 = 1013;

        public static final int code201 = 201;
        public static final int code202 = 202;
        public static final int code203 = 203;
        public static final int code204 = 204;

        /**
         * code301 is the only 3xx code. The 4xx group runs without gaps from code401 to code408.
         */
        public static final int code301 = 301;
        public static final int code401 = 401;
        public static final int code402 = 402;
        public static final int code403 = 403;
        public static final int code404 = 404;
        public static final int code405 = 405;
        public static final int code406 = 406;
        public static final int code407 = 407;
        public static final int code408 = 408;

        /**
         * code501 to code506 continue the 5xx group started at the top with code507 to code509,
         * giving a gapless run from 501 to 509.
         */
        public static final int code501 = 501;
        public static final int code502 = 502;
        public static final int code503 = 503;
        public static final int code504 = 504;
        public static final int code505 = 505;
        public static final int code506 = 506;

        public static final int code901 = 901;
        public static final int code902 = 902;

        public static final int code1001 = 1001;
        public static final int code1002 = 1002;
        public static final int code1003 = 1003;

        public static final int code1101 = 1101;
        public static final int code1102 = 1102;
        public static final int code1103 = 1103;
        public static final int code1104 = 1104;
        public static final int code1105 = 1105;
        public static final int code1106 = 1106;

        /**
         * The 12xx, 13xx, 14xx and 15xx groups each hold a single code ending in 01.
         */
        public static final int code1201 = 1201;

        public static final int code1301 = 1301;

        public static final int code1401 = 1401;

        public static final int code1501 = 1501;

        /**
         * Together with code1607, declared near the top, these make 1601 to 1607 a gapless run.
         */
        public static final int code1601 = 1601;
        public static final int code1602 = 1602;
        public static final int code1603 = 1603;
        public static final int code1604 = 1604;
        public static final int code1605 = 1605;
        public static final int code1606 = 1606;
    }

    /**
     * Integer result values, again each named code plus its own value, so names and values are
     * unique together. Only the first two have a single digit, and code1 is declared before code0.
     * Every later value has five digits.
     */
    public static class ResultCodes {
        public static final int code1 = 1;
        public static final int code0 = 0;

        /**
         * The five-digit values read as a three-digit prefix plus a two-digit suffix. For example,
         * 50501 to 50505 share the prefix 505, which is also a RequestCodes value. The same holds
         * for 601, 602, 603, 604, 605, 701 and 800 below. The prefixes 702, 703 and 704 have no
         * RequestCodes counterpart, and nothing in this class links the two sets.
         */
        public static final int code50501 = 50501;
        public static final int code50502 = 50502;
        public static final int code50503 = 50503;
        public static final int code50504 = 50504;
        public static final int code50505 = 50505;

        public static final int code60101 = 60101;

        public static final int code60201 = 60201;

        /**
         * Besides 505, only the prefixes 603 and 605 carry more than one suffix: 60301 and 60302,
         * and 60501 to 60503. Every other prefix has a single value ending in 01.
         */
        public static final int code60301 = 60301;
        public static final int code60302 = 60302;
        public static final int code60401 = 60401;

        public static final int code60501 = 60501;
        public static final int code60502 = 60502;
        public static final int code60503 = 60503;

        /**
         * 70101, 70201, 70301 and 70401 step by hundreds, one value per prefix, unlike the
         * consecutive suffixes used under 505 and 605.
         */
        public static final int code70101 = 70101;

        public static final int code70201 = 70201;

        public static final int code70301 = 70301;

        public static final int code70401 = 70401;

        /**
         * code80001 is the largest result value and the only one with the prefix 800.
         */
        public static final int code80001 = 80001;
    }

    /**
     * String constants whose values are mostly the field name rewritten in lower snake case, as
     * extraDeviceId becomes extra_device_id. The fields are interleaved rather than grouped by
     * prefix, so neighbours such as shareBean, messageDeviceInfo and settingFaceInfoComment belong
     * to different families. String comparison in Java is case-sensitive, so a key has to match
     * its value exactly. Referring to these constants rather than retyping the text keeps writers
     * and readers on the same key.
     */
    public static class IntentExtraKeys {
        public final static String extraFishEyeMode = "extra_fish_eye_mode";
        public final static String settingGetWechatInfoErrorMsg = "setting_get_wechat_info_error_msg";
        public final static String shareSettingPeriodAndPermission = "share_setting_period_and_permission";
        public final static String extraIsCondense = "extra_is_condense";
        public final static String settingSdcardEnableStatus = "setting_sdcard_enable_status";
        public final static String shareIsDeviceManage = "share_is_device_manage";
        public final static String extraFaceAlbumFaceInfo = "extra_face_album_face_info";
        public final static String settingSdcardRecordEnableStatus = "setting_sdcard_record_enable_status";
        public final static String shareCommonShareInfoBean = "share_common_share_info_bean";
        public final static String bundleOnvifDeviceBean = "bundle_onvif_device_bean";
        public final static String settingFaceInfoId = "setting_face_info_id";
        public final static String modifyOrConstruct = "modify_or_construct";
        /**
         * Here and in deviceGroupRemoveCount the value writes devicegroup_ as one word, while the
         * field name splits it. The text to match is devicegroup_add_count.
         */
        public final static String deviceGroupAddCount = "devicegroup_add_count";
        public final static String settingFaceInfoFollowStatus = "setting_face_info_follow_status";
        public final static String shareModifiedString = "share_modified_string";
        public final static String deviceGroupRemoveCount = "devicegroup_remove_count";
        public final static String settingFaceInfoImagePath = "setting_face_info_image_path";
        public final static String shareBean = "share_bean";
        public final static String messageDeviceInfo = "message_device_info";
        public final static String settingFaceInfoComment = "setting_face_info_comment";
        /**
         * This key holds the same string as shareBean, so the two constants name one key. A value
         * stored under either is found under the other, and changing just one of them would turn
         * them into two different keys.
         */
        public final static String shareBeanAlt = "share_bean";
        public final static String messageEventInfo = "message_event_info";
        public final static String settingFaceInfoCachedPath = "setting_face_info_cached_path";
        public final static String shareContactsList = "share_contacts_list";
        public final static String messagePositionInViewpager = "message_position_in_viewpager";
        /**
         * cloud_storage_list_type carries no extra_, share_, message_ or setting_ prefix. Several
         * later keys, such as selected_id, list_type and push_status, are also unprefixed.
         */
        public final static String cloudStorageListType = "cloud_storage_list_type";
        public final static String shareSelectedDevice = "share_selected_device";
        public final static String messageMonthOffset = "message_month_offset";
        public final static String extraServiceId = "extra_service_id";
        public final static String shareModifiedPassword = "share_modified_password";
        public final static String messageSelectedYear = "message_selected_year";
        public final static String extraServiceInfo = "extra_service_info";
        public final static String shareDeviceSelectType = "share_device_select_type";
        public final static String messageSelectedMonth = "message_selected_month";
        public final static String extraCurrentTime = "extra_current_time";
        public final static String shareDetailInfoType = "share_detail_info_type";
        public final static String messageSelectedDay = "message_selected_day";
        public final static String extraLatestTime = "extra_latest_time";
        public final static String shareStartMenuNeedList = "share_start_menu_need_list";
        public final static String messageDeviceId = "message_device_id";
        public final static String extraPlayingTime = "extra_playing_time";
        public final static String shareEntryType = "share_entry_type";
        public final static String messageChannelId = "message_channel_id";
        public final static String extraIsAutoPlay = "extra_is_auto_play";
        public final static String shareStartShareEntryType = "share_start_share_entry_type";
        public final static String messageDeviceType = "message_device_type";
        public final static String extraServeTransferDevAlias = "extra_serve_transfer_dev_alias";
        public final static String shareViewMode = "share_view_mode";
        public final static String messageChooseTypeListener = "message_choose_type_listener";
        public final static String extraServeTransferableNum = "extra_serve_transferable_num";
        public final static String contactsMode = "contacts_mode";
        public final static String messageFilterType = "message_filter_type";
        public final static String extraServiceType = "extra_service_type";
        public final static String selectedId = "selected_id";
        public final static String messageFilterSubtype = "message_filter_subtype";
        public final static String extraProductId = "extra_product_id";
        public final static String isRefreshNeed = "is_refresh_need";
        public final static String messageCloudStorageStatus = "message_cloud_storage_status";
        public final static String extraBusinessType = "extra_business_type";
        public final static String isFromMessage = "is_from_message";
        public final static String mainNewIntentTag = "main_new_intent_tag";
        public final static String listType = "list_type";
        public final static String pushStatus = "push_status";
        public final static String sourceFragment = "source_fragment";
        public final static String onboardMode = "onboard_mode";
        public final static String extraVideoConfig = "extra_video_config";
        public final static String extraGroupId = "extra_group_id";
        public final static String deviceMode = "device_mode";
        public final static String extraPreviewConfig = "extra_preview_config";
        public final static String settingNeedRefresh = "setting_need_refresh";
        public final static String smartConfigMode = "smart_config_mode";
        public final static String extraCoord = "extra_coord";
        public final static String settingDeleteSuccess = "setting_delete_success";
        public final static String inputId = "input_id";
        public final static String extraPassengerChooseDateType = "extra_passenger_choose_date_type";
        public final static String settingDeviceEntity = "setting_device_entity";
        public final static String ledStatus = "led_status";
        public final static String extraPassengerChooseDateYear = "extra_passenger_choose_date_year";
        public final static String booleanExit = "boolean_exit";
        public final static String settingDeviceModifyTag = "setting_device_modify_tag";
        public final static String onboardingState = "onboarding_state";
        public final static String extraPassengerChooseDateMonth = "extra_passenger_choose_date_month";
        public final static String deviceAddPwdEntry = "device_add_pwd_entry";
        public final static String settingDeviceBundle = "setting_device_bundle";
        public final static String deviceType = "device_type";
        public final static String extraPassengerChooseDateDay = "extra_passenger_choose_date_day";
        public final static String deviceIdDevicePwd = "device_id_device_pwd";
        public final static String settingLedStatus = "setting_led_status";
        public final static String bindStatus = "bind_status";
        public final static String extraPassengerMinDate = "extra_passenger_min_date";
        public final static String deviceIdIsOldPwd = "device_id_is_old_pwd";
        public final static String settingSsid = "setting_ssid";
        public final static String offlineReason = "offline_reason";
        public final static String cpePageType = "cpe_page_type";
        public final static String accountUserBean = "account_user_bean";
        public final static String settingPwd = "setting_pwd";
        public final static String deviceAddDeviceId = "device_add_device_id";
        public final static String cpeDeviceName = "cpe_device_name";
        public final static String accountId = "account_id";
        public final static String settingDeviceSettingRepeatMode = "setting_device_setting_repeat_mode";
        public final static String deviceAddFromSetting = "device_add_from_setting";
        public final static String cpeDeviceIp = "cpe_device_ip";
        public final static String accountPwd = "account_pwd";
        public final static String settingDeviceSettingHardDiskItemDetail = "setting_device_setting_hard_disk_item_detail";
        public final static String wifiSsid = "wifi_ssid";
        public final static String cpeSubnetMask = "cpe_subnet_mask";
        public final static String accountStartFromActivity = "account_start_from_activity";
        public final static String settingDeviceSettingUpgradeTime = "setting_device_setting_upgrade_time";
        public final static String wifiPassword = "wifi_password";
        public final static String cpeInDevList = "cpe_in_dev_list";
        public final static String accountVeriCode = "account_veri_code";
        public final static String settingMotionDetPlan = "setting_motion_det_plan";
        public final static String wifiBssid = "wifi_bssid";
        public final static String extraHeatmapSnapshotUri = "extra_heatmap_snapshot_uri";
        public final static String accountLogoutSuccess = "account_logout_success";
        /**
         * Unlike the other setting_ values, this one keeps a capital N: setting_deviceName.
         * Because matching is exact, setting_devicename would be a separate key.
         */
        public final static String settingDeviceName = "setting_deviceName";
        public final static String wifiAuth = "wifi_auth";
        public final static String extraHeatmapDatetimeInfo = "extra_heatmap_datetime_info";
        public final static String extraListType = "extra_list_type";
        public final static String settingRecordModeChanged = "setting_record_mode_changed";
        public final static String fishToDeviceList = "fish_to_device_list";
        public final static String extraHeatmapStartCalendar = "extra_heatmap_start_calendar";
        public final static String extraShareInfoId = "extra_share_info_id";
        public final static String settingVoiceCallModeChanged = "setting_voice_call_mode_changed";
        public final static String deviceAddRequestTrackId = "device_add_request_track_id";
        public final static String extraHeatmapEndCalendar = "extra_heatmap_end_calendar";
        public final static String extraDeviceId = "extra_device_id";
        public final static String settingDevicePortChanged = "setting_device_port_changed";
        /**
         * This key and the next three devicelist_ keys write devicelist as one word. The
         * recent-group and delete-group values also end in an upper-case groupID, which has to be
         * matched with that casing.
         */
        public final static String deviceListRefresh = "devicelist_refresh";
        public final static String panoramaScanTourBean = "panorama_scantour_bean";
        public final static String extraDeviceUuid = "extra_device_uuid";
        public final static String settingMovementDetectingSensibilityChanged = "setting_movement_detecting_sensibility_changed";
        public final static String deviceListPullToRefresh = "devicelist_pull_to_refresh";
        /**
         * The value is serve_trans_type, without the extra_ prefix that the field name and the
         * other extraServe keys carry (extra_serve_transfer_dev_alias,
         * extra_serve_transferable_num).
         */
        public final static String extraServeTransType = "serve_trans_type";
        public final static String extraChannelId = "extra_channel_id";
        public final static String settingIpcWarningVoiceType = "setting_ipc_warning_voice_type";
        public final static String deviceListRecentGroupId = "devicelist_recent_groupID";
        public final static String extraDeviceType = "extra_device_type";
        public final static String settingChannelMsgPushSelectedChannel = "setting_channel_msg_push_selected_channel";
        public final static String deviceListDeleteGroupId = "devicelist_delete_groupID";
        public final static String extraIsPlayback = "extra_is_playback";
        public final static String settingChannelMsgPushPlanParcelable = "setting_channel_msg_push_plan_parcelable";
        public final static String mineGeneralToolSetting = "mine_general_tool_setting";
        public final static String extraSupportCloudStorage = "extra_support_cloud_storage";
        public final static String settingSnapshotUri = "setting_snapshot_uri";
        public final static String mineWebviewUrl = "mine_webview_url";
        public final static String extraIsSinglePage = "extra_is_single_page";
        public final static String settingLoadResult = "setting_load_result";
        public final static String minePhoneSt = "mine_phone_st";
        public final static String extraPlaybackTime = "extra_playback_time";
        public final static String settingPageType = "setting_page_type";
        public final static String shareStartBack = "share_start_back";
        public final static String extraOptionMode = "extra_option_mode";
        public final static String settingIsMsgPush = "setting_is_msg_push";
        public final static String shareCommonDeviceBean = "share_common_device_bean";
        public final static String extraIsLandscape = "extra_is_landscape";
        public final static String settingGreeterRingtoneType = "setting_greeter_ringtone_type";
        public final static String shareType = "share_type";
        public final static String extraIsFishEye = "extra_is_fish_eye";
        public final static String settingDetectionType = "setting_detection_type";
        public final static String shareSelectIsAddDevice = "share_select_is_add_device";
        public final static String extraCurrentFrameTime = "extra_current_frame_time";
        public final static String settingAlarmingScheduleIsGlobal = "setting_alarming_schedule_is_global";
        public final static String shareSettingPeriods = "share_setting_periods";
        public final static String extraEventTypeArray = "extra_event_type_array";
        public final static String settingUnionId = "setting_union_id";
        public final static String shareSettingWeekdays = "share_setting_weekdays";
        public final static String extraFishInstallMode = "extra_fish_install_mode";
        public final static String settingGetWechatInfoErrorCode = "setting_get_wechat_info_error_code";
        public final static String shareSettingPermission = "share_setting_permission";
    }

    /**
     * Holds a single key, setting_key_device. None of the setting_ values in IntentExtraKeys share
     * this string.
     */
    public static class SettingKeys {
        public final static String settingKeyDevice = "setting_key_device";
    }

    /**
     * String keys, mostly spk_ values that mirror their field names. Most names end in Guide and
     * refer to device-list, preview, playback and panorama screens. Two app_version_code keys and
     * a few unprefixed event and hint keys come at the end.
     */
    public static class PreferenceKeys {
        public final static String spkDevicelistGuide = "spk_devicelist_guide";
        public final static String spkLocalDeviceShowGuide = "spk_local_device_show_guide";
        public final static String spkWifidirectDeviceShowGuide = "spk_wifidirect_device_show_guide";
        public final static String spkLocalDeviceListItemClickGuide = "spk_local_device_list_item_click_guide";
        public final static String spkPreviewSwitchWindowGuide = "spk_preview_switch_window_guide";
        public final static String spkPreviewAddDeviceGuide = "spk_preview_add_device_guide";
        public final static String spkPreviewFishGuide = "spk_preview_fish_guide";
        public final static String spkPreviewFishGestureGuide = "spk_preview_fish_gesture_guide";
        public final static String spkPreviewToolBarGuide = "spk_preview_tool_bar_guide";
        public final static String spkPreviewPlaybackGuide = "spk_preview_playback_guide";
        public final static String spkPreviewScrollbarGuide = "spk_preview_scrollbar_guide";
        public final static String spkPlaybackEnlargeTimeIntervalGuide = "spk_playback_enlarge_time_interval_guide";
        public final static String spkPlaybackReduceTimeIntervalGuide = "spk_playback_reduce_time_interval_guide";
        /**
         * Both the field and its value start with apk_ rather than spk_. The value has to be
         * matched as apk_mine_local_device_item_click_guide.
         */
        public final static String apkMineLocalDeviceItemClickGuide = "apk_mine_local_device_item_click_guide";

        /**
         * These two keys carry no prefix. The second differs from the first only by the
         * _for_fingerprint suffix, so each names its own entry.
         */
        public final static String appVersionCode = "app_version_code";
        public final static String appVersionCodeForFingerprint = "app_version_code_for_fingerprint";

        public final static String spkPreviewAddPresetGuide = "spk_preview_add_preset_guide";
        public final static String spkPanoramaMultiPointGuide = "spk_panorama_multi_point_guide";
        public final static String spkPanoramaScrollRange = "spk_panorama_scroll_range";

        //录制延时操作提示
        public final static String spkRecordDelayOperationGuide = "spk_record_delay_operation_guide";
        /**
         * Of the last four keys, only this one keeps the spk_ prefix.
         * cloud_storage_entrance_event, share_pay_entrance_event and show_share_invalid_hint are
         * unprefixed.
         */
        public final static String spkFishEyePresetCruiseNotice = "spk_fish_eye_preset_cruise_notice";
        public final static String cloudStorageEntranceEvent = "cloud_storage_entrance_event";
        public final static String sharePayEntranceEvent = "share_pay_entrance_event";
        public final static String showShareInvalidHint = "show_share_invalid_hint";
    }
}
