package com.jaltatia.ipc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.DeviceStorageInfo;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPSettingCheckBox;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.main.AppBootActivity;
import com.jaltatia.tphome.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IPC-specific utility helpers used across the app.
 */
public class IpcUtils {

    private static final String APP_PACKAGE_NAME = "com.jaltatia.ipc";

    /**
     * Day bitmasks laid out as in WEEK_DAY_NAMES. 0x1f is Monday to Friday, 0x60 is Saturday and
     * Sunday, and 0x7f is all seven days.
     */
    public static final int REPEAT_WORKDAY = 0x1f;
    public static final int REPEAT_WEEKEND = 0x60;
    public static final int REPEAT_EVERYDAY = 0x7f;

    private static final int QR_VERSION_MAX = 40;
    private static final int QR_VERSION_MIN = 2;
    private static final int DEFAULT_QR_VERSION = QR_VERSION_MIN + 1;

    /**
     * These formats are created once, at class load, from string resources.
     * IpcApplication.instance must therefore be set before IpcUtils is first touched, and a later
     * locale change is not picked up. SimpleDateFormat is not thread-safe, so these shared
     * instances must not be used from several threads at once.
     */
    private static SimpleDateFormat DATE_FORMAT_WITH_YEAR = new SimpleDateFormat(IpcApplication.instance.getString(R.string.share_detail_info_date_format_with_year));

    private static SimpleDateFormat DATE_FORMAT_WITHOUT_YEAR = new SimpleDateFormat(IpcApplication.instance.getString(R.string.share_detail_info_date_format_without_year));

    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(IpcApplication.instance.getString(R.string.share_detail_info_time_format));

    /**
     * Callback invoked after retrieving the list of devices whose SD cards need formatting.
     */
    public interface UnformattedDevicesCallback {

        /**
         * Provides the list of devices requiring SD card formatting.
         *
         * @param devices devices with SD cards pending format
         */
        void onUnformattedDevices(List<DeviceBean> devices);
    }

    /**
     * Starts {@link AppBootActivity} in exit mode from the specified context.
     *
     * @param context context used to start the activity
     */
    public static void startBootActivityExit(Context context) {
        Intent intent = new Intent(context, AppBootActivity.class);
        intent.putExtra("boolean_exit", true);
        // CLEAR_TOP together with SINGLE_TOP finishes the activities above an existing
        // AppBootActivity. This intent then goes to that instance through onNewIntent instead of
        // creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Determines whether the provided event indicates a session-invalid state.
     *
     * @param event event emitted by the SDK
     * @return true when the event represents an invalid session
     */
    public static boolean isSessionInvalidEvent(IPCAppEvent event) {
        // param0 -10 alone is not enough; lparam must also be one of these two values.
        return event.param0 == -10 && (event.lparam == -51281L || event.lparam == -40401L);
    }

    /**
     * Converts an integer to a zero-padded two-digit string where needed.
     *
     * @param index numeric value to pad
     * @return padded string representation
     */
    public static String padTwoDigits(int index) {
        // Only 1 to 9 gain a leading zero. 5 gives "05", 12 stays "12", and 0 and negative values
        // are returned unpadded.
        return index > 0 && index < 10 ? "0" + index : index + "";
    }

    /**
     * Builds a mapping between message sub types and their group for the given list type.
     *
     * @param type listing type identifier
     * @return map associating message sub types with their group ids
     */
    public static HashMap<Integer, Integer> buildMessageTypeMap(int type) {
        HashMap<Integer, Integer> typeMap = new HashMap<>();
        // Keys are sub types and values are the groups they belong to. Any list type other than 1
        // or 2 returns an empty map.
        if (type == 1) {
            typeMap.put(1, 1);
            typeMap.put(6, 1);
            typeMap.put(7, 1);
            typeMap.put(8, 1);
            typeMap.put(9, 1);
            typeMap.put(10, 1);
            typeMap.put(11, 1);
            typeMap.put(12, 1);
            typeMap.put(13, 1);
            typeMap.put(14, 1);
            typeMap.put(15, 1);
            typeMap.put(16, 1);
            typeMap.put(17, 1);
            typeMap.put(18, 1);
            typeMap.put(15, 1);
        } else if (type == 2) {
            // Under list type 2, sub type 19 goes to group 1, while sub types 1 to 12 go to group
            // 2.
            typeMap.put(19, 1);
            typeMap.put(1, 2);
            typeMap.put(2, 2);
            typeMap.put(3, 2);
            typeMap.put(4, 2);
            typeMap.put(5, 2);
            typeMap.put(6, 2);
            typeMap.put(7, 2);
            typeMap.put(8, 2);
            typeMap.put(9, 2);
            typeMap.put(10, 2);
            typeMap.put(11, 2);
            typeMap.put(12, 2);
        }
        return typeMap;
    }

    /**
     * Builds a separated list of share permission labels.
     *
     * @param permission permission bitmask
     * @return localized permission list string
     */
    public static String getSharePermissionText(int permission) {
        StringBuilder permissionText = new StringBuilder();
        Context appContext = IpcApplication.instance;
        if ((permission & 1) != 0) {
            permissionText.append(appContext.getString(R.string.share_setting_permission_vidio_pre_short)).append('、');
        }
        if ((permission & 2) != 0) {
            permissionText.append(appContext.getString(R.string.share_setting_permission_video_record_short)).append('、');
        }
        if ((permission & 4) != 0) {
            permissionText.append(appContext.getString(R.string.share_setting_permission_msg_alarm_short)).append('、');
        }
        if ((permission & 8) != 0) {
            permissionText.append(appContext.getString(R.string.share_setting_permission_voice_talk_short)).append('、');
        }
        if ((permission & 0x10) != 0) {
            permissionText.append(appContext.getString(R.string.share_setting_permission_holder_controll_short)).append('、');
        }
        String content = permissionText.toString();
        // Drops the single trailing separator. With none of bits 1 to 0x10 set, the result is
        // empty, and higher bits are ignored.
        return content.length() != 0 ? content.substring(0, content.length() - 1) : content;
    }

    /**
     * The index order defines the repeat bitmask: bit 0 is Monday, up to bit 6 for Sunday. The
     * names are resolved at class load, like the date formats.
     */
    public static String[] WEEK_DAY_NAMES = {IpcApplication.instance.getString(R.string.common_monday), IpcApplication.instance.getString(R.string.common_tuesday), IpcApplication.instance.getString(R.string.common_wednesday), IpcApplication.instance.getString(R.string.common_thursday), IpcApplication.instance.getString(R.string.common_friday), IpcApplication.instance.getString(R.string.common_saturday), IpcApplication.instance.getString(R.string.common_sunday)};

    /**
     * Converts a repeat bitmask into a readable text representation.
     *
     * @param repeatFlag repeat bitmask
     * @return localized repeat text
     */
    public static String getRepeatDaysText(int repeatFlag) {
        StringBuilder repeatText = new StringBuilder();
        // Only exact matches of the three presets get a summary word. For example, 0x1e (Tuesday
        // to Friday) lists the days individually.
        switch (repeatFlag) {
            case REPEAT_WORKDAY:
                repeatText.append(IpcApplication.instance.getString(R.string.device_setting_notification_time_repeat_workday));
                break;
            case REPEAT_WEEKEND:
                repeatText.append(IpcApplication.instance.getString(R.string.device_setting_notification_time_repeat_weekend));
                break;
            case REPEAT_EVERYDAY:
                repeatText.append(IpcApplication.instance.getString(R.string.device_setting_notification_time_repeat_everyday));
                break;
            default:
                // Bits 7 and up are ignored. For example, 0x15 (bits 0, 2 and 4) yields
                // Monday、Wednesday、Friday once the trailing separator is dropped. A flag of 0
                // yields an empty string.
                for (int i = 0; i < 7; i++) {
                    if (((repeatFlag >> i) & 0x1) != 0) {
                        repeatText.append(WEEK_DAY_NAMES[i]).append("、");
                    }
                }
        }
        if (repeatText.length() > 0 && repeatText.lastIndexOf("、") == repeatText.length() - 1) {
            repeatText.deleteCharAt(repeatText.lastIndexOf("、"));
        }
        return repeatText.toString();
    }

    /**
     * Returns a human-readable name for a share platform identifier.
     *
     * @param platform platform constant
     * @return localized platform name
     */
    public static String getSharePlatformName(int platform) {
        String platformName = "";
        switch (platform) {
            case 1:
                platformName = IpcApplication.instance.getString(R.string.share_socail_wechat);
                break;
            case 2:
                platformName = IpcApplication.instance.getString(R.string.share_socail_friends);
                break;
            case 4:
                platformName = IpcApplication.instance.getString(R.string.share_socail_qq);
                break;
            case 8:
                platformName = IpcApplication.instance.getString(R.string.share_socail_blog);
                break;
            case 16:
                platformName = IpcApplication.instance.getString(R.string.share_start_menu_tp);
                break;
            default:
                break;
        }
        return platformName;
    }

    /**
     * Returns a calendar initialized to GMT+8 time zone.
     *
     * @return calendar instance configured with GMT+8
     */
    public static Calendar getGmt8Calendar() {
        // A fixed-offset zone, GMT+8 with no daylight saving, so day boundaries from this calendar
        // do not follow the device zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        return calendar;
    }

    /**
     * Creates a {@link SimpleDateFormat} configured with GMT+8 time zone.
     *
     * @param format desired date format pattern
     * @return configured {@link SimpleDateFormat}
     */
    public static SimpleDateFormat createGmt8DateFormat(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Same fixed GMT+8 offset as getGmt8Calendar, with no daylight saving.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return dateFormat;
    }

    /**
     * Checks whether the event indicates a network-related error.
     *
     * @param event IPC app event to inspect
     * @return true if the event concerns network failures
     */
    public static boolean isNetworkErrorEvent(IPCAppEvent event) {
        // param0 -2 or -15 qualifies whatever lparam is. -10 qualifies only together with the two
        // lparam values below.
        if (event.param0 == -2 || event.param0 == -15) {
            return true;
        }

        if (event.param0 == -10 && (event.lparam == -20571L || event.lparam == -20002L)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a message type and sub-type to the localized message name.
     *
     * @param msgType              primary message type
     * @param msgSubType           secondary message type
     * @param context              context for retrieving string resources
     * @param isRegionBoundInvaded whether to use the filtered variant of human and car detection names
     * @return localized message type name
     */
    public static String getMessageTypeName(int msgType, int msgSubType, Context context, boolean isRegionBoundInvaded) {
        String msgTypeStr = "";
        if (msgType == 1) {
            switch (msgSubType) {
                // Sub type -1 maps to a category-level label. Unknown sub types, and types other
                // than 1 and 2, give an empty string.
                case -1:
                    msgTypeStr = context.getResources().getString(R.string.message_type_more);
                    break;
                case 1:
                    msgTypeStr = context.getResources().getString(R.string.message_type_timing);
                    break;
                case 2:
                    msgTypeStr = context.getResources().getString(R.string.message_type_motion);
                    break;
                case 6:
                    msgTypeStr = context.getResources().getString(R.string.message_type_bound_enter);
                    break;
                case 7:
                    msgTypeStr = context.getResources().getString(R.string.message_type_bound_leave);
                    break;
                case 3:
                    msgTypeStr = context.getResources().getString(R.string.message_type_tamper);
                    break;
                case 4:
                    msgTypeStr = context.getResources().getString(R.string.message_type_out_of_bound);
                    break;
                case 5:
                    msgTypeStr = context.getResources().getString(R.string.message_type_bound_invade);
                    break;
                case 9:
                    msgTypeStr = context.getResources().getString(R.string.message_type_people_gather);
                    break;
                case 8:
                    msgTypeStr = context.getResources().getString(R.string.message_type_waver);
                    break;
                case 10:
                    msgTypeStr = context.getResources().getString(R.string.message_type_motion_quick);
                    break;
                case 11:
                    msgTypeStr = context.getResources().getString(R.string.message_type_car_stop);
                    break;
                case 12:
                    msgTypeStr = context.getResources().getString(R.string.message_type_goods_leave);
                    break;
                case 13:
                    msgTypeStr = context.getResources().getString(R.string.message_type_goods_take);
                    break;
                case 15:
                    msgTypeStr = context.getResources().getString(R.string.message_type_virtual_focus_detection);
                    break;
                case 14:
                    msgTypeStr = context.getResources().getString(R.string.message_type_audio_unusual);
                    break;
                case 16:
                    msgTypeStr = context.getResources().getString(R.string.message_type_scene_change);
                    break;
                case 17:
                    msgTypeStr = context.getResources().getString(R.string.message_type_face_detection);
                    break;
                case 18:
                    msgTypeStr = context.getResources().getString(R.string.message_type_alarm);
                    break;
                case 19:
                    msgTypeStr = context.getResources().getString(R.string.message_type_video_lose);
                    break;
                case 20:
                    msgTypeStr = context.getResources().getString(R.string.message_type_leave_video_message);
                    break;
                case 21:
                    // Only sub types 21 and 22 have a filtered variant, and the flag is ignored
                    // for all others.
                    if (isRegionBoundInvaded) {
                        msgTypeStr = context.getResources().getString(R.string.message_type_human_shape_detection_filter);
                    } else {
                        msgTypeStr = context.getResources().getString(R.string.message_type_human_shape_detection);
                    }
                    break;
                case 22:
                    if (isRegionBoundInvaded) {
                        msgTypeStr = context.getResources().getString(R.string.message_type_car_detection_filter);
                    } else {
                        msgTypeStr = context.getResources().getString(R.string.message_type_car_detection);
                    }
                    break;
                default:
                    break;
            }
        } else if (msgType == 2) {
            switch (msgSubType) {
                case -1:
                    msgTypeStr = context.getResources().getString(R.string.message_type_device_unusual);
                    break;
                case 1:
                    msgTypeStr = context.getResources().getString(R.string.message_type_sdcard_lose);
                    break;
                case 2:
                    msgTypeStr = context.getResources().getString(R.string.message_type_sdcard_full);
                    break;
                case 3:
                    msgTypeStr = context.getResources().getString(R.string.message_type_nvr_disk_lose);
                    break;
                case 4:
                    msgTypeStr = context.getResources().getString(R.string.message_type_nvr_disk_full);
                    break;
                case 5:
                    msgTypeStr = context.getResources().getString(R.string.message_type_device_offline);
                    break;
                case 6:
                    msgTypeStr = context.getResources().getString(R.string.message_type_sdcard_unusual);
                    break;
                case 7:
                    msgTypeStr = context.getResources().getString(R.string.message_type_nvr_unusual);
                    break;
                case 8:
                    msgTypeStr = context.getResources().getString(R.string.message_type_login_unusual);
                    break;
                case 9:
                    msgTypeStr = context.getResources().getString(R.string.message_type_poe_port_unusual);
                    break;
                case 10:
                    msgTypeStr = context.getResources().getString(R.string.message_type_poe_single_port_power_overrun);
                    break;
                case 11:
                    msgTypeStr = context.getResources().getString(R.string.message_type_poe_chip_temperature_unusual);
                    break;
                case 12:
                    msgTypeStr = context.getResources().getString(R.string.message_type_poe_total_power_overrun);
                    break;
                default:
                    break;
            }
        }
        return msgTypeStr;
    }

    /**
     * Resolves the fully-qualified launch activity class name for the app.
     *
     * @param context context used to query the package manager
     * @return launch activity class name
     */
    public static String getLaunchActivityClassName(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so one
        // must exist.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent()
                .getClassName();
    }

    /**
     * Provides drawable resource id representing the provided message type/sub type list.
     *
     * @param msgType    message type classification
     * @param msgSubType array of sub-types
     * @return drawable resource id to display for the message
     */
    public static int getMessageIconRes(int msgType, int[] msgSubType) {
        int defResult = R.drawable.message_type_new_device_msg;
        if (msgType == 1) {
            // A sub type 20 anywhere in the array wins over every other rule, even when several
            // sub types are present.
            if (containsValue(msgSubType, 20)) {
                defResult = R.drawable.message_type_video_message;
            } else if (msgSubType.length > 1) {
                defResult = R.drawable.message_type_new_device_msg;
            } else {
                // The array must hold at least one element here, or indexing it throws
                // ArrayIndexOutOfBoundsException. A single unlisted sub type keeps the generic
                // icon.
                switch (msgSubType[0]) {
                    case 2:
                        defResult = R.drawable.message_type_motion_quick;
                        break;
                    case 5:
                        defResult = R.drawable.message_type_regional_invasion;
                        break;
                    case 4:
                        defResult = R.drawable.message_type_line_crossing;
                        break;
                    case 6:
                        defResult = R.drawable.region_enter;
                        break;
                    case 7:
                        defResult = R.drawable.region_exit;
                        break;
                    case 8:
                        defResult = R.drawable.human_hovering;
                        break;
                    case 9:
                        defResult = R.drawable.human_crowd;
                        break;
                    case 10:
                        defResult = R.drawable.move_quick;
                        break;
                    case 11:
                        defResult = R.drawable.car_park;
                        break;
                    case 12:
                        defResult = R.drawable.thing_left;
                        break;
                    case 13:
                        defResult = R.drawable.thing_take;
                        break;
                    case 14:
                        defResult = R.drawable.sounderror;
                        break;
                    case 15:
                        defResult = R.drawable.lens_blur;
                        break;
                    case 16:
                        defResult = R.drawable.scene_change;
                        break;
                    case 17:
                        defResult = R.drawable.face_detect;
                        break;

                    case 3:
                        defResult = R.drawable.ipc_shelter;
                        break;
                    case 21:
                        defResult = R.drawable.message_type_people;
                        break;
                    case 22:
                        defResult = R.drawable.message_type_car_detect;
                        break;
                    case 19:
                        defResult = R.drawable.message_type_video_lose;
                        break;
                }
            }
        } else if (msgType == 2) {
            // Type 2 also reads only the first element. Any unlisted sub type, including 2, falls
            // through to the SD-full icon.
            switch (msgSubType[0]) {
                case 5:
                    defResult = R.drawable.message_type_device_offline;
                    break;
                case 1:
                    defResult = R.drawable.message_type_sdcard_lose;
                    break;
                case 3:
                    defResult = R.drawable.message_type_nvr_disk_lose;
                    break;
                case 4:
                    defResult = R.drawable.message_type_nvr_disk_full;
                    break;
                case 6:
                    defResult = R.drawable.message_type_sdcard_abnormal;
                    break;
                case 7:
                    defResult = R.drawable.message_type_nvr_disk_abnormal;
                    break;
                case 8:
                    defResult = R.drawable.message_type_signin_err;
                    break;
                case 9:
                case 11:
                    defResult = R.drawable.message_type_poe_err;
                    break;
                case 10:
                case 12:
                    defResult = R.drawable.message_type_poe_overrun;
                    break;
                default:
                    defResult = R.drawable.message_type_sdcard_full;
                    break;
            }
        } else {
            // Any other message type yields 0, meaning no icon.
            defResult =0;
        }
        return defResult;
    }

    /**
     * Creates a {@link SimpleDateFormat} configured for GMT time.
     *
     * @param format format pattern to apply
     * @return date formatter set to GMT
     */
    public static SimpleDateFormat createGmtDateFormat(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // GMT here means UTC, with no offset and no daylight saving.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat;
    }

    /**
     * Checks if the specified activity is the top activity of the first running task of the app.
     *
     * @param context   context used to access the activity manager
     * @param className fully qualified activity class name
     * @return true when the activity is on top
     */
    public static boolean isActivityOnTop(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the two most recent tasks are examined. The first task whose base activity belongs
        // to APP_PACKAGE_NAME decides the result, and later tasks are never checked. This call is
        // deprecated since Android 5.0 and may return only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(2);
        if (infos != null && infos.size() > 0) {
            for (ActivityManager.RunningTaskInfo info : infos) {
                if (APP_PACKAGE_NAME.equals(info.baseActivity.getPackageName())) {
                    return className.equals(info.topActivity.getClassName());
                }
            }
        }
        return false;
    }

    /**
     * Determines whether the WeChat client is installed or available.
     *
     * @return true if WeChat can be accessed
     */
    public static boolean isWeChatAvailable() {
        IWXAPI wxApi = IpcApplication.instance.getWxApi();
        // Either check is enough: the SDK check, which is skipped when no API object exists, or a
        // direct package lookup for the WeChat client.
        return (wxApi != null && wxApi.isWXAppInstalled()) || AppUtils.isAppInstalled(IpcApplication.instance, "com.tencent.mm");
    }

    private static boolean isSingleDigit(String number) {
        return number.matches("^[0-9]{1,2}$");
    }

    /**
     * @return The cached executor singleton, user can submit runnable task into this thread pool executor.
     */
    public static final ExecutorService getCachedExecutor() {
        return CachedExecutorHolder.CACHED_THREAD_EXECUTOR;
    }

    /**
     * Convenience wrapper for applying icons to UI widgets.
     *
     * @param icons icons used to style the views
     * @param views views that will receive the provided icons
     */
    public static void applyViewIcons(int[] icons, View... views) {
        applyViewIconsByMode(true, null, icons, views);
    }

    static class CachedExecutorHolder {
        /**
         * Holder classes defer pool creation to first use, and JVM class initialization ensures it
         * happens once without locking. The cached pool reuses idle threads and creates new ones
         * without bound under load. Neither pool is shut down anywhere in this class.
         */
        private static final ExecutorService CACHED_THREAD_EXECUTOR = Executors.newCachedThreadPool();
    }

    /**
     * Applies icons to views based on a mode flag.
     *
     * @param isViewForStatus whether the view represents stateful content
     * @param normalIcons     default icon set
     * @param pressedIcons    selection icon set
     * @param views           array of views to update
     */
    public static void applyViewIconsByMode(boolean isViewForStatus, int[] normalIcons, int[] pressedIcons, View... views) {
        // Icon arrays are indexed by view position, so the array for the chosen mode must be at
        // least as long as views. The other array is never read and may be null, as applyViewIcons
        // and applyNormalViewIcons pass it. Every view is cast to ImageView.
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            ClickBinder.setClickable(isViewForStatus, view);
            if (isViewForStatus) {
                ClickBinder.setImageResource((ImageView) view, pressedIcons[i]);
            } else {
                ClickBinder.setImageResource((ImageView) view, normalIcons[i]);
            }
        }
    }

    /**
     * Returns the WeChat image share component when WeChat is available.
     *
     * @param context calling context
     * @return WeChat share component, or null when WeChat is unavailable
     */
    public static ComponentName getWeChatShareComponent(Context context) {
        // Returns null when WeChat is not detected, so callers must check the result before
        // building an intent.
        return isWeChatAvailable() ? new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI") : null;
    }

    /**
     * Checks that the user name passes the cloud registration check and differs from the current account's user name.
     *
     * @param userName user name to check
     * @return true when the user name is acceptable
     */
    public static boolean isCloudUserNameValid(String userName) {
        return IpcApplication.instance.getAppContext().cloudSanityCheck(userName, "cloudUserName", "register").errorCode >= 0
                && !userName.equals(IpcApplication.instance.getAppContext().getUsername());
    }

    /**
     * @return The single-thread executor singleton, user can submit runnable task into this executor.
     */
    public static final ExecutorService getSingleExecutor() {
        return SingleExecutorHolder.SINGLE_THREAD_EXECUTOR;
    }

    static class SingleExecutorHolder {
        /**
         * One worker thread, so submitted tasks run one at a time in submission order.
         */
        private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the localized name for a message, summarizing mixed sub types when there are several.
     *
     * @param msgType    message type
     * @param msgSubType message sub types
     * @param context    context for string resources
     * @return localized message type name
     */
    public static String getMessageTypeString(int msgType, int[] msgSubType, Context context) {
        if (msgSubType.length > 1) {
            boolean hasLeaveMsg = false;
            boolean hasHuman = false;
            boolean hasCar = false;
            for (int subType : msgSubType) {
                if (subType == 20) {
                    hasLeaveMsg = true;
                } else if (subType == 21) {
                    hasHuman = true;
                } else if (subType == 22) {
                    hasCar = true;
                }
            }
            // Precedence runs as follows. A leave-message sub type outranks human and car, human
            // plus car outranks either alone, and anything else gets the generic mixed label.
            // Other sub types never affect the choice.
            if (hasLeaveMsg) {
                return context.getResources().getString(R.string.message_type_leave_video_message);
            }
            if (hasHuman && hasCar) {
                return context.getResources().getString(R.string.message_type_mix_people_car);
            }
            if (hasHuman) {
                return context.getResources().getString(R.string.message_type_mix_people);
            }
            if (hasCar) {
                return context.getResources().getString(R.string.message_type_mix_car);
            }
            return context.getResources().getString(R.string.message_type_mix);
        }
        // Reached only with zero or one element. The empty case logs and returns "" instead of
        // indexing.
        if (msgSubType.length <= 0) {
            Logger.error("TAG", "getMessageTypeString:: subType number is 0!");
            return "";
        }
        // A single sub type never uses the filtered human/car wording.
        return getMessageTypeName(msgType, msgSubType[0], context, false);
    }

    /**
     * Indicates whether the searched value exists within the integer array.
     *
     * @param list   values to inspect
     * @param search value to locate
     * @return true when the search value is found
     */
    public static boolean containsValue(int[] list, int search) {
        for (int item : list) {
            if (item == search) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a Unix timestamp into a localized date string that includes year information.
     *
     * @param timestamp seconds since epoch
     * @return formatted date string
     */
    public static String formatDateWithYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds and is scaled to milliseconds. It is formatted with the shared
        // DATE_FORMAT_WITH_YEAR in the default time zone.
        Date date = new Date(timestamp * 1000);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(date.getTime());
        String formattedDate = DATE_FORMAT_WITH_YEAR.format(date);
        return formattedDate;
    }

    /**
     * Builds a separated list of share platform names from a bitmask.
     *
     * @param share platform bitmask
     * @return localized platform list string
     */
    public static String getSharePlatformNames(int share) {
        StringBuilder platformName = new StringBuilder();
        if ((share & 1) != 0) {
            platformName.append(IpcApplication.instance.getString(R.string.share_socail_wechat)).append("、");
        }
        if ((share & 2) != 0) {
            platformName.append(IpcApplication.instance.getString(R.string.share_socail_friends)).append("、");
        }
        if ((share & 4) != 0) {
            platformName.append(IpcApplication.instance.getString(R.string.share_socail_qq)).append("、");
        }
        if ((share & 8) != 0) {
            platformName.append(IpcApplication.instance.getString(R.string.share_socail_blog)).append("、");
        }
        // Without any of bits 1, 2, 4 or 8 the list is empty. Bit 16, which getSharePlatformName
        // accepts, is not listed here.
        if (platformName.length() > 0) {
            platformName.deleteCharAt(platformName.lastIndexOf("、"));
        }
        return platformName.toString();
    }

    /**
     * Determines the icon to display based on status values.
     *
     * @param stateValue message status value
     * @param msgType    message type
     * @param msgSubType message sub-type list
     * @return drawable resource id representing the status
     */
    public static int getMessageIconByType(int stateValue, int msgType, int[] msgSubType) {
        int imgId = 0;
        // stateValue 0 is the only case that looks at the message type. -1, 3 and 4 share the
        // announcement icon, and unknown values give 0.
        switch (stateValue) {
            case 0:
                imgId = getMessageIconRes(msgType, msgSubType);
                break;
            case -1:
            case 3:
                imgId = R.drawable.message_service_announcement;
                break;
            case 2:
                imgId = R.drawable.message_type_share;
                break;
            case 4:
                imgId = R.drawable.message_service_announcement;
                break;
            default:
                break;
        }
        return imgId;
    }

    /**
     * Provides the icon that represents message status overlays.
     *
     * @param msgType    general message type
     * @param msgSubType detailed sub types
     * @return drawable resource id for the status icon
     */
    public static int getMessageStatusIcon(int msgType, int[] msgSubType) {
        int imgId = R.drawable.message_hd_error;
        if (msgType == 2) {
            // Sub types 3, 4 and 7 keep the hard-disk icon. Every unlisted type-2 sub type,
            // including 1, 2 and 6, gets the SD icon. The first element must exist.
            switch (msgSubType[0]) {
                case 3:
                case 4:
                case 7:
                    break;
                case 5:
                    imgId = R.drawable.message_offline_ipc;
                    break;
                case 8:
                    imgId = R.drawable.message_login_error;
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    imgId = R.drawable.message_poe_error;
                    break;
                default:
                    imgId = R.drawable.message_sd_error;
                    break;
            }
        } else {
            // Outside type 2, only sub type 19 under type 1 gets an overlay, and everything else
            // returns 0. msgSubType[0] is read only when msgType is 1.
            imgId = msgType == 1 && msgSubType[0] == 19 ? R.drawable.message_video_lose : 0;
        }
        return imgId;
    }

    /**
     * Supplies human-readable description text for a given message type combination.
     *
     * @param msgType       message type
     * @param msgSubType    detailed sub types
     * @param msgTime       timestamp associated with the message
     * @param devChlMessage additional device channel message
     * @param context       context for resources
     * @return localized message content text
     */
    public static String getMessageContentText(int msgType, int[] msgSubType, long msgTime, String devChlMessage, Context context) {
        String msgContent = "";
        if (msgType == 2) {
            switch (msgSubType[0]) {
                case 5:
                    // The offline time is formatted with a fixed pattern in the default time zone
                    // and inserted into the localized template. msgTime is in milliseconds here,
                    // unlike formatDateWithYear, which takes seconds.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    Date date = new Date(msgTime);
                    msgContent = format.format(date);
                    msgContent = String.format(context.getResources().getString(R.string.message_type_content_device_offline), msgContent);
                    break;
                case 2:
                    msgContent = context.getResources().getString(R.string.message_type_content_sdcard_full);
                    break;
                case 1:
                    msgContent = context.getResources().getString(R.string.message_type_content_sdcard_lose);
                    break;
                case 4:
                    // The disk-related texts take devChlMessage as their format argument, and the
                    // others ignore it.
                    msgContent = context.getResources().getString(R.string.message_type_content_nvr_disk_full, devChlMessage);
                    break;
                case 6:
                    msgContent = context.getResources().getString(R.string.message_type_content_sdcard_unusual);
                    break;
                case 3:
                    msgContent = context.getResources().getString(R.string.message_type_content_nvr_disk_lose, devChlMessage);
                    break;
                case 7:
                    msgContent = context.getResources().getString(R.string.message_type_content_nvr_unusual, devChlMessage);
                    break;
                case 8:
                    msgContent = context.getResources().getString(R.string.message_type_content_sign_in_err);
                    break;
                case 9:
                    msgContent = context.getResources().getString(R.string.message_type_content_poe_port_unusual);
                    break;
                case 10:
                    msgContent = context.getResources().getString(R.string.message_type_content_poe_single_port_power_overrun);
                    break;
                case 11:
                    msgContent = context.getResources().getString(R.string.message_type_content_poe_chip_temperature_unusual);
                    break;
                case 12:
                    msgContent = context.getResources().getString(R.string.message_type_content_poe_total_power_overrun);
                    break;
                default:
                    break;
            }
        } else if (msgType == 1) {
            switch (msgSubType[0]) {
                case 19:
                    msgContent = context.getResources().getString(R.string.message_type_content_video_lose);
                    break;
                case 3:
                    msgContent = context.getResources().getString(R.string.message_type_content_tamper_unusual);
                    break;
                default:
                    break;
            }
        }
        return msgContent;
    }

    /**
     * Provides localized error message text for download failures.
     *
     * @param errorCode download error code
     * @param context   context for string resources
     * @param isDisk    true when error arises from disk storage
     * @return user-friendly error message
     */
    public static String getDownloadErrorText(int errorCode, Context context, boolean isDisk) {
        int textId = R.string.message_download_pic_not_exist;
        // Unlisted codes fall back to the picture-missing text, and isDisk matters only for -24.
        switch (errorCode) {
            case -19:
                textId = R.string.message_download_device_offline_error;
                break;
            case -15:
                textId = R.string.message_download_network_error;
                break;
            case -24:
                textId = isDisk ? R.string.message_download_storage_disk_error :
                        R.string.message_download_storage_sdcard_error;
                break;
        }
        return context.getResources().getString(textId);
    }

    /**
     * Converts calendar components into a timestamp in the default time zone.
     *
     * @param year  calendar year
     * @param month calendar month (1-12)
     * @param day   day of month
     * @return epoch milliseconds for the midnight of the given day, or 0 when parsing fails
     */
    public static long dateToMillis(int year, int month, int day) {
        long msgTime = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(year).append("-").append(month).append("-").append(day).append("-00-00-00");
            // The string is built without zero padding: month 3 and day 5 produce
            // "...-3-5-00-00-00", which numeric fields in SimpleDateFormat accept. Parsing is
            // lenient by default, so day 32 rolls into the next month. The result is midnight in
            // the default time zone, and any parse failure leaves 0.
            Date date = format.parse(sb.toString());
            msgTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTime;
    }

    /**
     * Generates a relative time description (e.g. 3 hours ago) for the provided timestamp.
     *
     * @param msgTime message timestamp in milliseconds
     * @param context context for string resources
     * @return relative time string
     */
    public static String getRelativeTimeText(long msgTime, Context context) {
        Calendar todayCal = IpcUtils.getGmt8Calendar();
        Calendar yesterdayCal = IpcUtils.getGmt8Calendar();
        Calendar beforeCal = IpcUtils.getGmt8Calendar();

        IpcUtils.clearTimeOfDay(todayCal);
        IpcUtils.clearTimeOfDay(yesterdayCal);
        IpcUtils.clearTimeOfDay(beforeCal);
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
        beforeCal.add(Calendar.DAY_OF_MONTH, -2);

        // Whole seconds elapsed since msgTime. If msgTime is later than now the value is negative,
        // no branch in the today block matches, and an empty string is returned.
        int countSecond = (int) (System.currentTimeMillis() / 1000 - msgTime / 1000);
        String timeText = "";
        // Day boundaries are midnights in GMT+8, whatever the device time zone is. A message from
        // today in GMT+8 terms is at most 24 h old, so the hours branch covers the rest of the
        // day.
        if (msgTime >= todayCal.getTimeInMillis()) {
            // days holds minutes or hours, depending on which branch sets it.
            int days = 1;
            if (countSecond <= 60) {
                days = 1;
                timeText = context.getResources().getString(R.string.message_util_time_just_now);
            }

            if (countSecond > 60 && countSecond <= 60 * 60) {
                // Elapsed time on an exact minute boundary is shown one lower, and other values
                // are truncated. 61 s gives 1, 120 s gives 1 and 150 s gives 2. 3600 s still falls
                // in this branch and gives 59.
                days = countSecond % 60 == 0 ? countSecond / 60 - 1 : countSecond / 60;
                timeText = days + context.getResources().getString(R.string.message_util_time_minutes_before);
            }

            if (countSecond > 60 * 60 && countSecond <= 60 * 60 * 24) {
                // The same rule applies in hours: 3601 s gives 1, 7200 s gives 1 and 9000 s gives
                // 2.
                days = countSecond % (60 * 60) == 0 ? countSecond / 60 / 60 - 1 : countSecond / 60 / 60;
                timeText = days + context.getResources().getString(R.string.message_util_time_hours_before);
            }

        } else if (msgTime >= yesterdayCal.getTimeInMillis() && msgTime < todayCal.getTimeInMillis()) {

            timeText = context.getResources().getString(R.string.message_util_time_yesterday);
        } else if (msgTime >= beforeCal.getTimeInMillis() && msgTime < yesterdayCal.getTimeInMillis()) {

            timeText = context.getResources().getString(R.string.message_util_time_the_day_before);
        } else if (msgTime < beforeCal.getTimeInMillis()) {
            // Messages older than the day before yesterday get an absolute date from a localized
            // pattern. That date is formatted in the default time zone, not GMT+8.
            SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.message_util_time_years));
            timeText = format.format(msgTime);
        }

        return timeText;
    }

    /**
     * Clears the time portion of a calendar instance.
     *
     * @param calendar calendar to reset
     */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Determines whether the provided storage info object represents an abnormal storage state.
     *
     * @param storageInfo storage information retrieved from the device
     * @return true when the storage is abnormal
     */
    public static boolean isStorageAbnormal(DeviceStorageInfo storageInfo) {
        boolean result = false;
        // do/while(false) serves as a breakable block. The null or invalid check exits with false
        // before any getter is called.
        do {
            if (storageInfo == null || storageInfo.isStorageInvalid()) {
                result = false;
                break;
            }

            // Any one of these flags or detect status values marks the storage as abnormal.
            result = storageInfo.getStatus() == 6
                    || storageInfo.isWriteProtect()
                    || storageInfo.isReadOnly()
                    || storageInfo.getDetectStatus() == 4
                    || storageInfo.getDetectStatus() == 3
                    || storageInfo.getDetectStatus() == 2
                    || storageInfo.getDetectStatus() == 7
                    || storageInfo.getDetectStatus() == 8;
        } while (false);
        return result;
    }

    /**
     * Copies the contents of a file to another path.
     *
     * @param srFile source file path
     * @param dtFile destination file path
     * @return 0 on success, -1 on failure
     */
    public static int copyFile(String srFile, String dtFile) {

        try (InputStream is = new FileInputStream(srFile);
             OutputStream os = new FileOutputStream(dtFile)) {
            byte[] buff = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream, and 1024-byte chunks are copied until then.
            // FileOutputStream truncates an existing destination file first, and any exception
            // maps to -1.
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    /**
     * Displays a popup guide describing how to add a device.
     *
     * @param context context used to inflate the popup layout
     * @param anchor  anchor view for positioning the popup
     */
    public static void showAddGuidePopup(Context context, View anchor) {
        View guideView = LayoutInflater.from(context).inflate(R.layout.view_devicelist_add_guide, null);
        final PopupWindow pw = new PopupWindow(guideView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Tapping anywhere in the guide closes it.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        // The background drawable is what lets outside touches dismiss the popup on older platform
        // versions. The focusable flag in the constructor also lets the back key dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        // Showing is posted to the anchor's message queue, so the popup is attached only after the
        // anchor's window exists and has been laid out.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                pw.showAsDropDown(anchor, 0, 0);
            }
        });
    }

    /**
     * Shows a dialog informing the user that SD cards on the queried devices need formatting.
     *
     * @param context         context used for string resources
     * @param statusType      first argument of the device list query
     * @param fm              fragment manager for showing the dialog
     * @param actionAfterShow tag of the dialog fragment
     * @param callback        callback notified with the matching devices when confirmed
     */
    public static void showUnformattedSdcardDialog(Context context, int statusType, FragmentManager fm, final String actionAfterShow, final UnformattedDevicesCallback callback) {
        // The device list is fetched once and captured here. The callback receives this snapshot,
        // not a fresh query.
        final List<DeviceBean> devices = IpcApplication.instance.getAppContext().devGetDeviceListOnDiskStatus(statusType, 1);
        final int count = devices.size();
        if (count == 0) {
            return;
        }

        // count fills the placeholder in the tip text.
        String tip = context.getString(R.string.sdcard_unformated_tip, count);

        TipsDialog.newInstance(tip, null, false, false)
                .setButtonText(2, context.getString(R.string.device_onboarding_add_success_sdcard_unformatted_confirm))
                .setButtonText(1, context.getString(R.string.device_onboarding_add_success_sdcard_unformatted_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int status, TipsDialog dialog) {
                        // The dialog is dismissed first. Only button 2 then hands the devices to
                        // the callback, which may be null.
                        dialog.dismiss();
                        if (status == 2) {
                            if (callback != null) {
                                callback.onUnformattedDevices(devices);
                            }
                        }
                    }
                }).show(fm, actionAfterShow);

    }

    /**
     * Displays the SD card format result dialog based on success and failure counts.
     *
     * @param successCount number of successful formats
     * @param failCount    number of failed formats
     * @param context      context used for localized resources
     * @param fm           fragment manager for dialog display
     * @param action       tag of the dialog fragment
     */
    public static void showFormatResultDialog(int successCount, int failCount, Context context, FragmentManager fm, String action) {
        String tip, prompt = null;
        // failCount 0 takes the success text, even when successCount is also 0. The extra prompt
        // appears only when every format failed.
        if (failCount == 0) {
            tip = context.getString(R.string.sdcard_format_success, successCount);
        } else if (successCount == 0) {
            tip = context.getString(R.string.sdcard_format_fail, failCount);
            prompt = context.getString(R.string.sdcard_format_fail_tips);
        } else {
            tip = context.getString(R.string.sdcard_format_success_part, successCount, failCount);
        }
        TipsDialog.newInstance(tip, prompt, false, false)
                .setButtonText(2, context.getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int status, TipsDialog dialog) {
                        dialog.dismiss();
                    }
                }).show(fm, action);
    }

    /**
     * Displays a dialog asking the user to reconnect to the camera Wi-Fi network.
     *
     * @param activity activity used to launch the dialog
     * @param action   tag of the dialog fragment
     */
    public static void showWifiDisconnectDialog(final Activity activity, String action) {
        TipsDialog tipsDialog = TipsDialog.newInstance(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(activity, R.string.onboarding_dis_connect_dev_wifi_title, true),
                BaseAddDeviceProducer.getInstance().getTextByResourceId(activity, R.string.onboarding_dis_connect_dev_wifi_content, true), false, false)
                .setButtonText(2, activity.getString(R.string.onboarding_dis_connect_dev_wifi_connect_btn))
                .setButtonText(1, activity.getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int status, TipsDialog dialog) {
                        dialog.dismiss();
                        // Button 2 opens the Wi-Fi settings. Button 1 only dismisses the dialog.
                        if (status == 2) {
                            AppUtils.openWifiSettings(activity);
                        }
                    }
                });
        // The dialog is added through a transaction that allows state loss, so calling this after
        // onSaveInstanceState does not throw. In that case the dialog may be missing after the
        // activity is restored.
        activity.getFragmentManager().beginTransaction().add(tipsDialog, action).commitAllowingStateLoss();
    }

    /**
     * Formats a floating point number, displaying whole values without decimals.
     *
     * @param value number to format
     * @return formatted string representation
     */
    public static final String formatNumber(double value) {
        // Truncates toward zero and treats a fractional part under 0.001 as a whole number. 3.0004
        // gives "3" and 3.5 gives "3.50". 3.999 gives "4.00", because %.2f rounds. %.2f follows
        // the default locale, so the decimal mark may be a comma.
        int rounded = (int) value;
        if (value - rounded < 0.001) {
            return String.valueOf(rounded);
        }
        return String.format("%.2f", value);
    }

    /**
     * Generates a QR code bitmap for the provided content.
     *
     * @param content     text payload to encode
     * @param width       pixel width of the resulting bitmap
     * @param height      pixel height of the resulting bitmap
     * @param preVersion  preferred QR code version
     * @return generated QR code bitmap or null on failure
     */
    public static Bitmap createQrCode(String content, int width, int height, int preVersion) {
        try {
            // Null or empty content returns null before any encoding starts.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            // Length is measured in bytes of the platform default charset, not in characters, so
            // multibyte text reaches a higher version sooner.
            String strContent = new String(content.getBytes(), Charset.defaultCharset());
            int QRCodeLen = strContent.getBytes(Charset.defaultCharset()).length;
            int qrVersion = preVersion;
            // A preferred version in 2..40 is used unchanged. Any value outside that range
            // triggers automatic selection from the content's byte length.
            if (qrVersion < QR_VERSION_MIN || qrVersion > QR_VERSION_MAX) {
                // Below 32 bytes the search is skipped and the minimum version 2 is used, so entry
                // 0 of the table is never consulted.
                if (QRCodeLen >= 32) {
                    int i = 1;
                    // i stops at 38 at most, so the last comparison reads entry 39. A length at or
                    // above that entry leaves i at 39, and the method returns null.
                    for (; i < QR_VERSION_MAX - 1; i++) {
                        // Finds the bracket QR_CAPACITY_TABLE[i] <= length < QR_CAPACITY_TABLE[i +
                        // 1] and uses version i + 2. For example, 40 bytes falls between entries 1
                        // (32) and 2 (53), giving version 3. Exactly 53 bytes gives version 4.
                        if (QRCodeLen >= QR_CAPACITY_TABLE[i] && QRCodeLen < QR_CAPACITY_TABLE[i + 1]) {
                            qrVersion = i + 2;
                            break;
                        }
                    }
                    // content does not fit any supported version
                    if (i == QR_VERSION_MAX - 1) {
                        return null;
                    }
                } else {
                    qrVersion = QR_VERSION_MIN;
                }
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.QR_VERSION, qrVersion);
            // With margin 0 the matrix fills the bitmap edge to edge, with no quiet zone around
            // it.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            BitMatrix matrix = new QRCodeWriter().encode(strContent, BarcodeFormat.QR_CODE, width, height, hints);
            // One ARGB int per pixel in row-major order, at index y * width + x. Set modules
            // become opaque black and the rest opaque white. A 1000x1000 code needs an array of
            // about 4 MB before it is copied into the bitmap.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates display options for Universal Image Loader.
     *
     * @param memoryCacheEnable first builder flag
     * @param diskCacheEnable   second builder flag
     * @return configured display image options
     */
    public static DisplayImageOptions buildImageOptions(boolean memoryCacheEnable, boolean diskCacheEnable) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(memoryCacheEnable)
                .cacheOnDisk(diskCacheEnable)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    /**
     * Checks the host against the legal host list.
     * Note: returns true when the host is NOT in the legal list.
     *
     * @param context context used to access string array resources
     * @param host    host string to inspect
     * @return false when the host is in the legal list, true otherwise
     */
    public static boolean isLegalHost(Context context, String host) {
        String[] hostArray = context.getResources().getStringArray(R.array.legal_host);
        for (String item : hostArray) {
            if (host.equals(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the specified text view with formatted flow speed (KB/MB/GB per second) and total data size.
     *
     * @param flowTxt     target text view for the output
     * @param context     context for string resources
     * @param flowSpeed   current flow speed in bytes per second
     * @param downloadCan amount of bytes downloaded
     */
    public static void showFlowText(TextView flowTxt, Context context, double flowSpeed, long downloadCan) {
        final double KB = 1024f;
        final double MB = 1024f * 1024;
        final double GB = 1024f * 1024 * 1024;
        String flowSpeedStr = "";
        String flowSizeStr = "";

        double flowSpeedKb = flowSpeed / KB;
        double flowSpeedM = flowSpeed / MB;
        double flowSpeedGb = flowSpeed / GB;

        // Thresholds are in bytes per second. Below 1 MiB the speed is shown in KB (512 B/s gives
        // 0.5), below 1 GiB in MB (1,572,864 gives 1.5), and in GB beyond that.
        if (flowSpeed < 1024 * 1024) {
            flowSpeedStr = context.getResources().getString(R.string.flow_speed_kb_per_second, flowSpeedKb);
        } else if (flowSpeed >= 1024 * 1024 && flowSpeed < 1024 * 1024 * 1024) {
            flowSpeedStr = context.getResources().getString(R.string.flow_speed_mb_per_second, flowSpeedM);
        } else if (flowSpeed >= 1024 * 1024 * 1024) {
            flowSpeedStr = context.getResources().getString(R.string.flow_speed_gb_per_second, flowSpeedGb);
        }

        // The total uses the same bands: 5,242,880 bytes is shown as 5 MB.
        if (downloadCan < 1024 * 1024) {
            flowSizeStr = context.getResources().getString(R.string.flow_size_kb, downloadCan / KB);
        } else if (downloadCan >= 1024 * 1024 && downloadCan < 1024 * 1024 * 1024) {
            flowSizeStr = context.getResources().getString(R.string.flow_size_mb, downloadCan / MB);
        } else if (downloadCan >= 1024 * 1024 * 1024) {
            flowSizeStr = context.getResources().getString(R.string.flow_size_gb, downloadCan / GB);
        }

        // The final text is the speed, then a separator resource, then the total.
        String processStr = flowSpeedStr + context.getResources().getString(R.string.common_point) + flowSizeStr;

        ClickBinder.setText(flowTxt, processStr);
    }

    /**
     * Ascending thresholds read only by createQrCode. The entries must stay ascending and the
     * table must keep 40 entries, or the bracket search and its i + 2 version mapping shift.
     */
    private static final int[] QR_CAPACITY_TABLE = new int[]{
            17, 32, 53, 78, 106, 134, 154, 192,
            230, 271, 321, 367, 425, 458,
            520, 586, 644, 718, 792, 858,
            929, 1003, 1091, 1171, 1273,
            1367, 1465, 1528, 1628, 1732,
            1840, 1952, 2068, 2188, 2303,
            2431, 2563, 2699, 2809, 2953,};

    /**
     * Applies normal icons to the provided views.
     *
     * @param normalColorStateList icons used for non-checking views
     * @param views                views to receive the icons
     */
    public static void applyNormalViewIcons(int[] normalColorStateList, View ... views){
        applyViewIconsByMode(false, normalColorStateList,  null,  views);
    }

    /**
     * Applies checked and unchecked icons to check box views.
     *
     * @param isChecked               true when views represent the checked state
     * @param normalColorStateList    icons for the checked state
     * @param chechedColorStateList   icons for the unchecked state
     * @param views                   affected views
     */
    public static void applyViewIconsSwitch(boolean isChecked, int[] normalColorStateList, int[] chechedColorStateList, View ... views){
        applyCheckBoxStates(true, isChecked, null, normalColorStateList, chechedColorStateList, views);
    }

    /**
     * Applies stateful icon sets to checkable views.
     *
     * @param isCheckBox               whether the views represent check boxes
     * @param isChecked                checked state to apply
     * @param normalColorStateList     icons for plain image views
     * @param chechedColorStateList    icons for the checked state
     * @param disChechedColorStateList icons for the unchecked state
     * @param views                    affected views
     */
    public static void applyCheckBoxStates(boolean isCheckBox, boolean isChecked, int[] normalColorStateList, int[] chechedColorStateList, int[] disChechedColorStateList, View ... views){
        // In check-box mode, every non-null view must be a TPSettingCheckBox, and both state
        // arrays need an entry for each view index. Null views are skipped only in that mode.
        // Otherwise views are cast to ImageView, and only normalColorStateList is read.
        for (int i=0; i<views.length; i++) {
            View view = views[i];
            ClickBinder.setClickable(isCheckBox, view);
            if (isCheckBox){
                if (view != null) {
                    TPSettingCheckBox checkbox = (TPSettingCheckBox)view;
                    checkbox.setStateImages(chechedColorStateList[i], disChechedColorStateList[i], 0);
                    checkbox.setChecked(isChecked);
                }
            } else {
                ClickBinder.setImageResource((ImageView) view, normalColorStateList[i]);
            }
        }
    }

    /**
     * Holds the next id to hand out. It starts at 1 and only nextSequenceId moves it.
     */
    private static final AtomicInteger SEQUENCE_COUNTER = new AtomicInteger(1);

    /**
     * Generates a sequence identifier, wrapping back to 1 after 0xFFFFFF.
     *
     * @return next sequence identifier
     */
    public static int nextSequenceId() {
        // Lock-free increment: read the counter, compute its successor, and retry the
        // compare-and-set until no other thread has changed the counter in between. The value read
        // before the increment is returned, so the first call yields 1. Ids run from 1 to 0xFFFFFF
        // (16777215). The call that returns 0xFFFFFF stores 1, so 0 and values wider than 24 bits
        // never appear.
        int newValue, origValue;
        do {
            origValue = SEQUENCE_COUNTER.get();
            newValue = origValue + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
        } while (!SEQUENCE_COUNTER.compareAndSet(origValue, newValue));
        return origValue;
    }

    /**
     * Reflectively sets the max fling velocity of a recycler view.
     *
     * @param recyclerView target recycler view
     * @param maxVel       maximum velocity in pixels per second
     */
    public static void setMaxFlingVelocity(RecyclerView recyclerView, int maxVel) {
        try {
            // getDeclaredField searches only the runtime class. Passing a RecyclerView subclass
            // raises NoSuchFieldException, which is only printed, and the velocity stays
            // unchanged. The name must match the private field inside RecyclerView.
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, maxVel);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether any broadcast receiver can handle the provided intent.
     *
     * @param context context used for package manager access
     * @param intent  intent to resolve
     * @return true when a broadcast receiver handles the intent
     */
    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0 /* no flags */);
        // A non-empty result list means at least one receiver matches the intent.
        return receivers != null && receivers.size() > 0;
    }

    /**
     * Normalizes a version string into the major.minor.patch format.
     *
     * @param originVersion original version string
     * @return standardized version string
     */
    public static String normalizeVersion(String originVersion) {
        StringBuilder builder = new StringBuilder();
        if (originVersion == null || originVersion.isEmpty()) {
            return "0.0.0";
        } else {
            // The result always has exactly three dot-separated parts. Missing parts, and parts
            // that isSingleDigit rejects, become 0, and anything after the third part is dropped.
            // For example, "2.1" gives "2.1.0".
            String[] token = originVersion.split("\\.");
            for (int i = 0; i < 3; i++) {
                if (i < token.length && isSingleDigit(token[i])) {
                    builder.append(token[i]);
                } else {
                    builder.append("0");
                }

                if (i < 2) {
                    builder.append(".");
                }
            }
        }

        return builder.toString();
    }

    /**
     * @return true when the provided width/height pair is exactly 480x1080
     */
    public static boolean isResolution480x1080(int width, int height) {
        // An exact pixel match where orientation matters, so 1080x480 does not qualify here.
        return width == 480 && height == 1080;
    }

    /**
     * @return true when the provided width/height pair is exactly 1080x480
     */
    public static boolean isResolution1080x480(int width, int height) {
        return width == 1080 && height == 480;
    }

    /**
     * Maps a channel mode and channel id pair to an internal value.
     *
     * @param channelMode raw channel mode
     * @param channelId   channel id
     * @return mapped value, or -1 when mapping fails
     */
    public static int mapChannelMode(int channelMode, int channelId) {
        switch (channelMode) {
            case 0:
            case 1:
            case 3:{
                    // Modes 0, 1 and 3 pass ids 0, 1 and 3 through unchanged.
                    switch (channelId) {
                        case 0:
                            return 0;
                        case 1:
                            return 1;
                        case 3:
                            return 3;
                        default:
                            return -1;
                    }
                }
            case 2: {
                    // Mode 2 swaps ids 0 and 1 and maps 3 to 2. In every mode, id 2 and any
                    // unlisted id return -1.
                    switch (channelId) {
                        case 0:
                            return 1;
                        case 1:
                            return 0;
                        case 3:
                            return 2;
                        default:
                            return -1;
                    }
                }
            default:
                return -1;
        }
    }

    public static boolean isStatusOn(int status) {
        return status == 1;
    }
}
