/*
 * Records analytics events by forwarding configuration, page shows and timed events to native
 * methods, and builds the event names and attributes those calls need. Event names are joined with
 * dots from page ids, modules, view tags and string resources. The page path is built from the
 * application's activity stack, and some events get extra "enid" or "dety" attributes.
 * trackViewTouch finds the touched view, sorts the touch into a click or a long click, and checks
 * the attribute lists that loadEventLists fills; until those lists are loaded, none of these
 * attributes are added. TrackEvent times one "Kernel.Motor" event from rotation start to end and
 * action up, then reports it and resets, which makes later reports no-ops.
 */
package com.jaltatia.ipc.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.TPSourceInfo;
import com.jaltatia.ipc.ui.device.add.DeviceAddEntranceActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.ui.mine.MineFragment;
import com.jaltatia.tphome.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DataRecordUtils {
    private static final String TAG = DataRecordUtils.class.getSimpleName();
    /**
     * The last argument of commonTrackEventNative: commonTrackEvent passes TYPE_DEFAULT and
     * commonTrackEventByType passes TYPE_PAGE, and this is the only difference between the two
     * calls.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_PAGE = 1;

    /**
     * These lists start empty. loadEventLists replaces them with fixed-size lists built from
     * string-array resources, and trackViewTouch checks them to decide which extra attributes to
     * attach.
     */
    private static List<String> cloudStorageEnidEvents = new ArrayList<>();
    private static List<String> sharePayEnidEvents = new ArrayList<>();
    private static List<String> detyEvents = new ArrayList<>();

    /**
     * Each public wrapper below passes its arguments straight to the matching native method,
     * except startWithParams and trackEventPhase, which do extra work.
     */
    private static native void startWithParamsNative(TPSourceInfo info, String serviceAgreement, String deviceCategory, int serviceEdition, boolean unionGlobal, String licenseSuffix, String deviceId, Set<String> trackEventNames);

    private static native void updatePVINative();

    private static native void startNative();

    private static native void putExtraInfoNative(String key, String value);

    private static native void setLanguageNative(String language);

    private static native void trackPageShowNative(String eventName, String activityName, String activityAlias, Map<String, String> extAttrs);

    private static native int beginTrackEventNative(String name, String category);

    private static native void trackEventPhaseNative(int trackId, int phaseId, String phaseName, long timestamp, int totalTimes, String category, Map<String, String> attrs);

    private static native void endTrackEventNative(int trackId, int result, Map<String, String> attrs);

    private static native void endTrackEventWithDurationNative(int trackId, int result, Map<String, String> attrs, long duration);

    private static native void cancelTrackEventsNative(int trackId);

    private static native void switchNetStatusNative(boolean netStatus);

    private static native void setSendPeriodMinutesNative(int minutes);

    private static native void setMaxStorableEventCountNative(int maxCount);

    private static native void setMaxSendRetryCountNative(int maxRetryCount);

    private static native void setTimeZoneNative(int timeZone);

    private static native void setMaxBatchReportCountNative(int maxReportCount);

    private static native void flushCacheNative();

    private static native void stopNative();

    private static native void commonTrackEventNative(String eventName, String activityName, String activityAlias, Map<String, String> params, int type);

    public static void startWithParams(TPSourceInfo sourceInfo, String serviceAgreement, String omgibox, int serviceEdition, boolean unionGlobal, String licenseSuffix, String deviceId, Set<String> trackEventNames) {
        // Creates the data folder at the omgibox path, with any missing parents, before native
        // start. The result of mkdirs is not checked, so the native call runs whatever it returns.
        File dataFolder = new File(omgibox);
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        startWithParamsNative(sourceInfo, serviceAgreement, omgibox, serviceEdition, unionGlobal, licenseSuffix, deviceId, trackEventNames);
        // The event lists are loaded only after native start, from the application instance. Until
        // this runs, or until loadEventLists is called directly, trackViewTouch adds no enid or
        // dety attributes.
        loadEventLists(IpcApplication.instance);
    }

    public static void updatePVI() {
        updatePVINative();
    }

    public static void start() {
        startNative();
    }

    public static void putExtraInfo(String key, String value) {
        putExtraInfoNative(key, value);
    }

    public static void setLanguage(String language) {
        setLanguageNative(language);
    }

    public static void setTimeZone(int offset) {
        setTimeZoneNative(offset);
    }

    public static void setMaxBatchReportCount(int maxCount) {
        setMaxBatchReportCountNative(maxCount);
    }

    public static void switchNetStatus(boolean netStatus) {
        switchNetStatusNative(netStatus);
    }

    public static void setSendPeriodMinutes(int minutes) {
        setSendPeriodMinutesNative(minutes);
    }

    public static void setMaxStorableEventCount(int maxCount) {
        setMaxStorableEventCountNative(maxCount);
    }

    public static void setMaxSendRetryCount(int maxRetryCount) {
        setMaxSendRetryCountNative(maxRetryCount);
    }

    public static void trackPageShow(String eventName, String activityName, String activityAlias, Map<String, String> extAttrs) {
        trackPageShowNative(eventName, activityName, activityAlias, extAttrs);
    }

    /**
     * Returns the id issued by native code. TrackEvent counts only ids above zero as valid.
     */
    public static int beginTrackEvent(String name, String category) {
        return beginTrackEventNative(name, category);
    }

    public static void trackEventPhase(int trackId, boolean phaseId, String phaseName, long timestamp, int totalTimes, String category, Map<String, String> attrs) {
        // The boolean phaseId reaches native code as 1 for true and 0 for false.
        trackEventPhaseNative(trackId, phaseId ? 1 : 0, phaseName, timestamp, totalTimes, category, attrs);
    }

    public static void endTrackEvent(int trackId, int result, Map<String, String> attrs) {
        endTrackEventNative(trackId, result, attrs);
    }


    /**
     * TrackEvent passes the duration in milliseconds, measured from its startTime to its
     * rotateEndTime.
     */
    public static void endTrackEventWithDuration(int trackId, int result, Map<String, String> attrs, long duration) {
        endTrackEventWithDurationNative(trackId, result, attrs, duration);
    }

    public static void cancelTrackEvents(int trackId) {
        cancelTrackEventsNative(trackId);
    }

    public static void flushCache() {
        flushCacheNative();
    }

    public static void stop() {
        stopNative();
    }

    public static void commonTrackEvent(String eventName, String activityName, String activityAlias, Map<String, String> extAttrs) {
        commonTrackEventNative(eventName, activityName, activityAlias, extAttrs, TYPE_DEFAULT);
    }

    public static void commonTrackEventByType(String eventName, String activityName, String activityAlias, Map<String, String> extAttrs) {
        commonTrackEventNative(eventName, activityName, activityAlias, extAttrs, TYPE_PAGE);
    }

    /**
     * Builds "/Name" segments from the app's activity stack, bottom first. A MainActivity entry
     * contributes the simple class name of getCurrentFragment(), or only "/" when that is null. A
     * null or empty stack returns an empty builder without logging.
     */
    public static StringBuilder buildPagePath(@NonNull Activity activity) {
        StringBuilder path = new StringBuilder();
        // This is a raw LinkedList, so each entry is cast to Activity or MainActivity when it is
        // read.
        LinkedList activityStacks = IpcApplication.instance.getActivityStack();
        if (activityStacks != null && activityStacks.size() > 0) {
            // Walks the stack from bottom to top, adding one segment per entry.
            for (int i = 0; i <= activityStacks.size() - 1; i++) {
                // The slash comes before the null check, so a MainActivity with no current
                // fragment adds a bare "/".
                path.append("/");
                if (activityStacks.get(i) instanceof MainActivity) {
                    if (((MainActivity) activityStacks.get(i)).getCurrentFragment() != null) {
                        path.append(((MainActivity) activityStacks.get(i)).getCurrentFragment().getClass().getSimpleName());
                    }
                } else {
                    path.append(((Activity) activityStacks.get(i)).getClass().getSimpleName());
                }
                // The only early stop: if the entry just below the top is the given activity, the
                // top entry is left out. Example: for a stack of MainActivity (fragment F), A, B
                // and the activity A, i=1 equals size-2 and matches, so the path is "/F/A". For
                // the activity B the loop runs to the end and gives "/F/A/B".
                if (i == activityStacks.size() - 2) {
                    if (activityStacks.get(i) == activity) {
                        break;
                    }
                }
            }
            // Logged only when the stack has entries.
            Logger.log(TAG, path.toString());
        }
        return path;
    }

    public static void trackAppOpen(@NonNull Context context, String activityAlias) {
        // A null or empty alias sends nothing.
        if (activityAlias == null || activityAlias.isEmpty()) {
            return;
        }

        // The event name is the application string, a dot, then the action_open string. It is
        // built once for the log and again for the tracking call.
        Logger.log(TAG, context.getString(R.string.application).concat(".").concat(context.getString(R.string.action_open)));
        // App open uses the fixed page path "/" and a new empty attribute map.
        DataRecordUtils.trackPageShow(context.getString(R.string.application).concat(".").concat(context.getString(R.string.action_open)), activityAlias, "/", new HashMap<String, String>());
    }

    public static void trackPageShowForActivity(String module, @NonNull Activity activity, String activityAlias, HashMap<String, String> extAttrs) {
        // Nothing is tracked without both a module and an alias.
        if (module == null || module.isEmpty() || activityAlias == null || activityAlias.isEmpty()) {
            return;
        }

        // For module "M", the name becomes "M." followed by the action_show string.
        String eventName = module + "." + activity.getString(R.string.action_show);
        Logger.log(TAG, eventName);
        StringBuilder pagePath = buildPagePath(activity);
        DataRecordUtils.trackPageShow(eventName, activityAlias, pagePath.toString(), extAttrs);
    }

    public static void trackPayClick(@NonNull Activity activity, String module, String pageAlias, int payType, HashMap<String, String> extAttrs) {
        if (module == null || module.isEmpty() || pageAlias == null || pageAlias.isEmpty()) {
            return;
        }
        String operand = "";
        // payType 10 and 20 each select an operand string resource. Any other value leaves operand
        // empty, so nothing is logged or tracked.
        switch (payType) {
            case 10: {
                operand = activity.getString(R.string.operands_wechat_pay);
            }
            break;
            case 20: {
                operand = activity.getString(R.string.operands_alipay);
            }
            break;
            default:
                break;
        }

        if (!operand.isEmpty()) {
            // Name layout is module.operand.click. Here pageAlias fills the activityAlias slot,
            // and the call goes out with TYPE_DEFAULT.
            String eventName = module.concat(".").concat(operand).concat(".").concat(activity.getString(R.string.action_click));
            Logger.log(TAG, eventName);
            StringBuilder pagePath = buildPagePath(activity);
            DataRecordUtils.commonTrackEvent(eventName, pageAlias, pagePath.toString(), extAttrs);
        }
    }


    public static void trackActionEvent(String eventName, String activityAlias, @NonNull Activity activity, HashMap<String, String> extAttrs) {
        if (eventName == null || eventName.isEmpty() || activityAlias == null || activityAlias.isEmpty()) {
            return;
        }

        Logger.log(TAG, eventName);
        // The entrance value is stored before tracking, so a later trackViewTouch on a listed
        // event can attach this event name as its enid.
        reportEntranceEnid(eventName, activity);
        StringBuilder pagePath = buildPagePath(activity);
        DataRecordUtils.commonTrackEvent(eventName, activityAlias, pagePath.toString(), extAttrs);
    }

    /**
     * Returns null unless the activity is a MainActivity whose getCurrentFragment() is a
     * MineFragment, or a DeviceAddEntranceActivity. On tablets the id gets an "L" prefix.
     */
    public static String getPageId(@NonNull Activity activity) {
        // The tablet prefix is worked out first but is added only when an id is found.
        String prefix = AppUtils.isTablet(activity) ? "L" : "";
        String pageId = "";

        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).getCurrentFragment() instanceof MineFragment) {
                pageId = activity.getString(R.string.mine_fragment);
            }
        } else {
            if (activity instanceof DeviceAddEntranceActivity) {
                pageId = activity.getString(R.string.add_device);
            }
        }

        // An empty id turns into null, and trackPageAction and trackViewTouch both stop on null.
        if (pageId.isEmpty()) {
            return null;
        }
        // On a tablet, the mine_fragment string "X" comes back as "LX".
        return prefix.concat(pageId);
    }

    public static void trackPageAction(String module, String action, String pageAlias, @NonNull Activity activity, HashMap<String, String> extAttrs) {
        // The page id is looked up before the argument checks. Any null or empty part stops the
        // event.
        String pageId = getPageId(activity);
        if (pageId == null || pageId.isEmpty() || module == null || module.isEmpty() || action == null || action.isEmpty() || pageAlias == null || pageAlias.isEmpty()) {
            return;
        }

        // Name layout is pageId.module.action. The log line builds the same string a second time.
        String eventName = pageId.concat(".").concat(module).concat(".").concat(action);
        Logger.log(TAG, pageId.concat(".").concat(module).concat(".").concat(action));
        reportEntranceEnid(eventName, activity);
        StringBuilder pagePath = buildPagePath(activity);
        DataRecordUtils.commonTrackEvent(eventName, pageAlias, pagePath.toString(), extAttrs);
    }

    public static void reportEntranceEnid(String eventName, @NonNull Activity activity) {
        // eventName must not be null, because equals is called on it. A name that matches one of
        // the cloud storage resources is stored under the preference key that trackViewTouch later
        // reads for enid.
        if (eventName.equals(activity.getString(R.string.cloud_storage_enid_device_list)) || eventName.equals(activity.getString(R.string.cloud_storage_enid_setting))
                || eventName.equals(activity.getString(R.string.cloud_storage_enid_preview_1)) || eventName.equals(activity.getString(R.string.cloud_storage_enid_preview_2))
                || eventName.equals(activity.getString(R.string.cloud_storage_enid_event_list)) || eventName.equals(activity.getString(R.string.cloud_storage_enid_service_msg))
                || eventName.equals(activity.getString(R.string.cloud_storage_enid_device_msg_list)) || eventName.equals(activity.getString(R.string.cloud_storage_enid_device_msg_detail))) {
            AppPreferences.put(activity, "cloud_storage_entrance_event", eventName);
        }

        // This check runs separately from the first one. A match stores the name under the share
        // pay key.
        if (eventName.equals(activity.getString(R.string.share_detail)) || (eventName.equals(activity.getString(R.string.online_share_friends_upgrade))) ||
                eventName.equals(activity.getString(R.string.preview_share_friends_upgrade)) || eventName.equals(activity.getString(R.string.create_share_devices_upgrade))
                || eventName.equals(activity.getString(R.string.detail_share_friends_upgrade)) || eventName.equals(activity.getString(R.string.friend_share_devices_upgrade))
                || eventName.equals(activity.getString(R.string.share_enid_service_msg))) {
            AppPreferences.put(activity, "share_pay_entrance_event", eventName);
        }
    }

    /**
     * Returns the deepest qualifying view at the screen point, or root if no descendant qualifies.
     * A result is null only when root is null, not visible, or does not contain the point.
     */
    public static View findClickableViewAt(View root, int x, int y) {
        if (!isPointInView(root, x, y) || root.getVisibility() != View.VISIBLE) {
            return null;
        }

        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            // Children are searched from last to first, so a view drawn later and on top wins over
            // earlier siblings.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View target = findClickableViewAt(parent.getChildAt(i), x, y);
                // A descendant qualifies if it is enabled and either has a tag, is clickable with
                // click listeners, or is long-clickable with a long click listener. If none
                // qualifies, the recursion returns the child itself, and the child is checked
                // against the same test.
                if (target != null && target.isEnabled() && (target.getTag() != null || (target.isClickable() && target.hasOnClickListeners())
                        || (target.isLongClickable() && hasListenerField(target, "mOnLongClickListener")))) {
                    return target;
                }
            }
        }
        return root;
    }

    public static boolean isPointInView(View target, int x, int y) {
        if ((target == null) || (target.getVisibility() != View.VISIBLE)) {
            return false;
        }

        // getLocationOnScreen gives screen coordinates, so x and y must also be screen
        // coordinates.
        int[] location = {0, 0};
        target.getLocationOnScreen(location);
        int targetViewLeft = location[0];
        int targetViewTop = location[1];

        int width = target.getWidth();
        int height = target.getHeight();

        // The bounds are strict, so edge pixels miss: for a view at left 100 with width 50, only x
        // from 101 to 149 is inside.
        return x > targetViewLeft && x < (targetViewLeft + width) && y > targetViewTop && y < (targetViewTop + height);
    }

    // Reads the given listener field of the view's ListenerInfo by reflection and reports whether it is set.
    public static boolean hasListenerField(View targetView, String fieldName) {
        // A null view has no listeners.
        if (targetView == null) {
            return false;
        }

        Field field;
        Object object = null;
        try {
            // View keeps its listeners in a lazily created mListenerInfo object, so this field is
            // read first.
            field = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            Object listenerInfo = null;

            if (field != null) {
                field.setAccessible(true);
                listenerInfo = field.get(targetView);
            }
            // The requested field is looked up on the nested ListenerInfo class and read only if
            // an instance exists.
            field = Class.forName("android.view.View$ListenerInfo").getDeclaredField(fieldName);

            if (field != null && listenerInfo != null) {
                field.setAccessible(true);
                object = field.get(listenerInfo);
            }
        } catch (NoSuchFieldException e) {
            // Each of the three caught failures is logged and ends in false.
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        // False also when the view's ListenerInfo is still null, which leaves object null.
        return object != null;
    }

    public static void trackViewTouch(@NonNull Activity activity, View decorView, String activityAlias, long touchDuration, float xVel, float yVel, int x, int y, String dety) {
        View target = findClickableViewAt(decorView, x, y);
        // Only enabled, tagged views that are clickable or long-clickable are tracked. The tag's
        // string is the event identifier.
        if (target == null || target.getTag() == null || !target.isEnabled() || (!target.isClickable() && !target.isLongClickable())) {
            return;
        }

        String pageId = getPageId(activity);
        if (pageId == null || pageId.isEmpty() || target.getTag().toString().isEmpty()) {
            return;
        }

        // Identifier layout is pageId.tag.
        String identifier = pageId.concat(".").concat(target.getTag().toString());
        // A touch counts as a tap only if both the absolute x and y velocities are within the
        // scaled touch slop. Any faster touch leaves eventAction empty.
        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        String eventAction = "";

        if (Math.abs(xVel) <= touchSlop && Math.abs(yVel) <= touchSlop) {
            // Long click is chosen when a long click listener exists and the touch lasted at least
            // the long press timeout.
            if (hasListenerField(target, "mOnLongClickListener") && touchDuration >= ViewConfiguration.getLongPressTimeout()) {
                eventAction = identifier.concat(".").concat(activity.getString(R.string.action_long_click));
            }

            // This runs after the long click check and overrides it. A click is recorded when
            // click listeners exist and either no long click listener is set or the touch was
            // shorter than the timeout. A view with only click listeners therefore always reports
            // a click, however long the touch.
            if (target.hasOnClickListeners() && (!hasListenerField(target, "mOnLongClickListener") || touchDuration < ViewConfiguration.getLongPressTimeout())) {
                eventAction = identifier.concat(".").concat(activity.getString(R.string.action_click));
            }
        }

        // A moving touch, or one with no matching listener, records nothing.
        if (eventAction.isEmpty()) {
            return;
        }

        Logger.log(TAG, eventAction);
        // The entrance value is stored before the lists are read. So an event that is both an
        // entrance and a listed event gets its own name as its enid.
        reportEntranceEnid(eventAction, activity);

        HashMap<String, String> extAttrs = new HashMap<String, String>();
        // Both lists write the same "enid" key, so an event in both lists ends up with the share
        // pay value.
        if (!cloudStorageEnidEvents.isEmpty() && cloudStorageEnidEvents.contains(eventAction)) {
            // The default is "" when no entrance event has been stored.
            String enid = AppPreferences.get(activity, "cloud_storage_entrance_event", "");
            extAttrs.put("enid", enid);
        }

        if (!sharePayEnidEvents.isEmpty() && sharePayEnidEvents.contains(eventAction)) {
            String enid = AppPreferences.get(activity, "share_pay_entrance_event", "");
            extAttrs.put("enid", enid);
        }

        if (!detyEvents.isEmpty() && detyEvents.contains(eventAction)) {
            // dety is attached just as it was passed in, for events in the dety list.
            extAttrs.put("dety", dety);
        }

        StringBuilder pagePath = buildPagePath(activity);
        DataRecordUtils.commonTrackEvent(eventAction, activityAlias, pagePath.toString(), extAttrs);
    }

    public static void loadEventLists(Context context) {
        // Arrays.asList returns fixed-size lists backed by the resource arrays. Each call replaces
        // all three lists.
        cloudStorageEnidEvents = Arrays.asList(context.getResources().getStringArray(R.array.events_need_cloud_storage_enid));
        sharePayEnidEvents = Arrays.asList(context.getResources().getStringArray(R.array.events_need_share_enid));
        detyEvents = Arrays.asList(context.getResources().getStringArray(R.array.events_need_dety));
    }

    public static void setViewTagFromResource(Context context, @StringRes int res, View view) {
        if (view != null) {
            // A null view is skipped. The tag set here is what findClickableViewAt and
            // trackViewTouch use to identify the view.
            view.setTag(context.getString(res));
        }
    }

    public static TrackEvent newTrackEvent(String deviceModel, TrackEvent parent) {
        // The constructor already begins the native event. parent is set afterwards, because reset
        // clears it during construction.
        TrackEvent event = new TrackEvent();
        event.deviceModel = deviceModel;
        event.parent = parent;
        return event;
    }

    public static class TrackEvent {
        /**
         * Set to -1 by reset. Only values above zero count as valid for reporting.
         */
        private int trackId;
        private int state;
        private Date startTime;
        private Date rotateStartTime;
        private Date rotateEndTime;
        private Date actionUpTime;
        private String cloudIp;
        private String rotateMode;
        private String deviceModel;
        private int eventType;
        private Map<String, String> params;
        private Timer timer;
        private TrackEvent parent;

        public final static String UNKNOWN_ROTATE_MODE = "unknown";
        public final static String TAP = "tap";
        public final static String LONG_PRESSED = "longPressed";

        @interface RotateMode {
        }

        public TrackEvent() {
            // reset runs before beginTrackEvent, so only trackId holds the native id once
            // construction finishes. The username from the app context is used as the category.
            reset();
            this.trackId = beginTrackEvent("Kernel.Motor", IpcApplication.instance.getAppContext().getUsername());
        }

        /**
         * reset runs after every report. It sets trackId to -1, so isValid turns false and each
         * TrackEvent reports at most once.
         */
        private void reset() {
            this.trackId = -1;
            this.cloudIp = "";
            this.rotateMode = UNKNOWN_ROTATE_MODE;
            // Starting at state 5 means a first setState(5) counts as a repeat. It is forwarded to
            // the parent and triggers no report.
            this.state = 5;
            this.parent = null;
            this.rotateStartTime = null;
            this.rotateEndTime = null;
            this.startTime = new Date();
            this.actionUpTime = null;
            this.params = new HashMap<>();
        }

        public boolean isValid() {
            return this.trackId > 0;
        }

        // State 4 marks the rotation start, state 5 its end, which triggers the report.
        public void setState(int state) {
            // A repeated state is forwarded to the parent chain and changes nothing here. A new
            // state is handled here and not forwarded.
            if (state == this.state) {
                if (this.parent != null) {
                    this.parent.setState(state);
                }
                return;
            }

            // States other than 4 and 5 are stored without taking a timestamp.
            switch (state) {
                case 4:
                    this.rotateStartTime = new Date();
                    break;

                case 5:
                    this.rotateEndTime = new Date();
                    // Reaching state 5 reports at once on the calling thread.
                    scheduleReport(0);
                    break;
            }

            // After a report, reset has already set state to 5, so this assignment leaves it at 5.
            this.state = state;
        }

        public void setCloudIp(String cloudIp) {
            this.cloudIp = cloudIp;
        }

        public void setRotateMode(@RotateMode String rotateMode) {
            this.rotateMode = rotateMode;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public void onActionUp(@RotateMode String actionUp) {
            // A pending timer is cancelled before a new one is scheduled. Each action
            // up therefore restarts the 3 second delay, and the report runs on the Timer thread.
            if (this.timer != null) {
                this.timer.cancel();
            }

            this.actionUpTime = new Date();
            this.rotateMode = actionUp;
            scheduleReport(3);
        }

        public void scheduleReport(int second) {
            // A positive delay runs report once on a new Timer thread after second*1000
            // milliseconds. Zero or a negative delay reports on the caller's thread.
            if (second > 0) {
                final Timer reportTimer = new Timer();
                // The timer is kept in this field so onActionUp can cancel a report that is still
                // pending.
                this.timer = reportTimer;
                this.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            report();
                        } finally {
                            // The timer is cancelled in finally, so its thread ends even if report
                            // throws.
                            reportTimer.cancel();
                        }
                    }
                }, second * 1000);
            } else {
                report();
            }
        }

        /**
         * A Timer thread and the caller can both reach report. The lock stops them from
         * interleaving, and whichever runs second finds trackId already reset to -1.
         */
        public synchronized void report() {
            if (!isValid()) {
                return;
            }
            // params is cleared on each report, so no attributes carry over.
            this.params.clear();

            if (!this.cloudIp.isEmpty()) {
                this.params.put("cloudIP", this.cloudIp);
            }

            // A non-zero eventType ends the event with that value as its result and only cloudIP
            // as an attribute, with no timings.
            if (this.eventType != 0) {
                endTrackEvent(this.trackId, this.eventType, this.params);
            } else {
                // With eventType 0, all four timestamps are required. If any is missing, the
                // native event is cancelled instead.
                if (this.rotateStartTime == null || this.rotateEndTime == null || this.startTime == null || this.actionUpTime == null) {
                    cancelTrackEvents(this.trackId);
                } else {
                    this.params.put("deviceModel", this.deviceModel);
                    this.params.put("rotateMode", this.rotateMode);
                    // The times are offsets from startTime. For example, rotation starting at 200
                    // ms, action up at 900 ms and rotation ending at 1500 ms give "200", "900" and
                    // a duration of 1500.
                    this.params.put("startRotateTime", String.valueOf(this.rotateStartTime.getTime() - this.startTime.getTime()));
                    this.params.put("actionUpTime", String.valueOf(this.actionUpTime.getTime() - this.startTime.getTime()));
                    DataRecordUtils.endTrackEventWithDuration(this.trackId, this.eventType, this.params, this.rotateEndTime.getTime() - this.startTime.getTime());
                }
            }

            // reset runs on all three paths, so the object cannot report again.
            reset();
        }
    }
}
