/*
 * Groups string and int constants into nested static holder classes, so code that stores or passes
 * a value and code that reads it back can share one key name. The string constants in PrefKeys,
 * SceneArgKeys and ExtraKeys are key strings. The int constants in ModeValues are plain values 1
 * to 4, and EmptyHolder declares nothing beyond a constructor. No method here reads or writes
 * these values. Each field is a compile-time constant, so the compiler copies its value into every
 * class that uses it, and a changed value only reaches callers once they are recompiled.
 */
package com.jaltatia.ipc.app;

public class AppExtraKeys {

    /**
     * Every value in this group is a distinct string, so no two flags share a key. Reusing one of
     * these strings for another setting would make both settings read and overwrite the same
     * stored entry.
     */
    public static class PrefKeys {
        public static final String LINK_EXEC_GUIDE_SHOWN = "sh_spk_linkexec_guide";
        public static final String DEVICE_LIST_GUIDE_SHOWN = "sh_spk_devicelist_guide";
        public static final String HAS_SHOW_USER_PROTOCOL = "has_show_user_protocol";
        public static final String RECORD_UUID = "record_uuid";
        public static final String USER_PROTOCOL_UPDATE = "user_protocol_update";
        /**
         * The agreement keys form two version/URL pairs, one for the user protocol and one for the
         * privacy policy. The two halves of a pair are separate keys, so each is written and read
         * on its own.
         */
        public static final String AGREEMENT_USER_PROTOCOL_VERSION = "agreement_user_protocol_version";
        public static final String AGREEMENT_USER_PROTOCOL_URL = "agreement_user_protocol_url";
        public static final String AGREEMENT_PRIVACY_POLICY_VERSION = "agreement_privacy_policy_version";
        public static final String AGREEMENT_PRIVACY_POLICY_URL = "agreement_privacy_policy_url";
        /**
         * The four permission-tip keys share the permission_tips_known_ prefix. The smart-config
         * key's value also carries device_add, though its constant name does not, so search by
         * constant rather than by string.
         */
        public static final String PERMISSION_TIPS_KNOWN_PHONE_STATE = "permission_tips_known_phone_state";
        public static final String PERMISSION_TIPS_KNOWN_DEVICE_ADD_CAMERA = "permission_tips_known_device_add_camera";
        public static final String PERMISSION_TIPS_KNOWN_SMART_CONFIG_LOCATION = "permission_tips_known_device_add_smart_config_location";
        public static final String PERMISSION_TIPS_KNOWN_DEVICE_RESET_LOCATION = "permission_tips_known_device_reset_location";
    }

    /**
     * Each name carries its own value, so MODE_n always equals n.
     */
    public static class ModeValues {
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;
    }

    /**
     * Declares no fields or methods, only an explicit public no-argument constructor.
     */
    public static class EmptyHolder {
        public EmptyHolder() {
        }
    }

    /**
     * Both values start with args_, unlike the keys in ExtraKeys, so a reader must use these
     * constants and not similarly named strings elsewhere.
     */
    public static class SceneArgKeys {
        public static final String SCENE_NAME = "args_scene_name";
        public static final String SCENE_ICON = "args_scene_icon";

        public SceneArgKeys() {
        }
    }

    /**
     * Keys are grouped by prefix: home_manager_ for room, home, device-list and control values,
     * and device_ for device values. Sender and receiver must use the same constant, because a
     * mismatched string simply finds nothing.
     */
    public static class ExtraKeys {

        public static final String EXTRA_WORK_MODE_RULE = "extra_work_mode_rule";
        public static final String EXTRA_WORK_MODE_TIME_TYPE = "extra_work_mode_time_type";

        public static final String HOME_MANAGER_IS_NEW_ROOM = "home_manager_is_new_room";
        public static final String HOME_MANAGER_ROOM_NAME = "home_manager_room_name";
        public static final String HOME_MANAGER_ROOM_ICON = "home_manager_room_icon";
        public static final String HOME_MANAGER_ROOM_ICON_TYPE = "home_manager_room_icon_type";
        public static final String HOME_MANAGER_ROOM_ID = "home_manager_room_id";
        public static final String HOME_MANAGER_HOME_ID = "home_manager_home_id";
        /**
         * HOME_IN_ID and HOME_OUT_ID are keys separate from HOME_ID, so one bundle can carry all
         * three values without collision.
         */
        public static final String HOME_MANAGER_HOME_IN_ID = "home_manager_home_in_id";
        public static final String HOME_MANAGER_HOME_OUT_ID = "home_manager_home_out_id";

        public static final String HOME_MANAGER_HOME_NAME = "home_manager_home_name";
        public static final String HOME_MANAGER_ROOM_TYPE = "home_manager_room_type";
        public static final String HOME_MANAGER_ROOM_NEW = "home_manager_room_new";
        public static final String HOME_MANAGER_ENTRANCE = "home_manager_entrance";
        public static final String DEVICE_UUID = "device_uuid";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_SWITCH_NUM = "device_switch_num";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_RESOURCE_ID = "device_resource_id";
        public static final String DEVICE_ATTR_ID = "device_attr_id";
        public static final String DEVICE_NEED_REFRESH = "device_need_refresh";
        public static final String DEVICE_ADD_IS_GATEWAY = "device_add_is_gateway";
        public static final String USER_PROTOCOL = "user_protocol";
        public static final String MODE_RULE_TYPE = "mode_rule_type";
        public static final String EXTRA_URL = "extra_url";
        public static final String HOME_MANAGER_DEVICE_LIST = "home_manager_device_list";
        public static final String HOME_MANAGER_CONTROL_MODE = "home_manager_control_mode";
        public static final String HOME_MANAGER_TAG_INDEX = "home_manager_tag_index";

        public ExtraKeys() {
        }
    }
}
