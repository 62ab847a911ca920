// Stand-in for the native analytics recorder behind DataRecordUtils: keeps the recorded events in StandInCloud's recorder; sends nothing.
package com.jaltatia.ipc.util;

import com.jaltatia.ipc.bean.TPSourceInfo;
import com.jaltatia.ipc.core.StandInCloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** DataRecordUtils is named, not linked, so that this stand-in builds on its own. */
@Implements(className = "com.jaltatia.ipc.util.DataRecordUtils")
public class ShadowDataRecordUtils {

    /** What the recorder holds: settings, open funnels, events waiting to be sent and those flushed. */
    public static class Recorder {
        boolean started;
        String deviceId;
        final Set<String> trackedNames = new HashSet<>();
        final Map<String, String> extraInfo = new LinkedHashMap<>();
        String language = "";
        int timeZone;
        int sendPeriodMinutes = 60;
        int maxStorable = 1000;
        int maxRetry = 3;
        int maxBatch = 50;
        boolean online = true;
        int pageViews;
        int nextTrackId = 1;
        final Map<Integer, List<String>> open = new LinkedHashMap<>();
        public final List<String> queued = new ArrayList<>();
        public final List<String> flushed = new ArrayList<>();
    }

    private static Recorder recorder() {
        return StandInCloud.get().recorder;
    }

    private static void record(String line) {
        Recorder recorder = recorder();
        if (!recorder.started) {
            return;
        }
        recorder.queued.add(line);
        while (recorder.queued.size() > recorder.maxStorable) {
            recorder.queued.remove(0);
        }
    }

    @Implementation
    protected static void startWithParamsNative(TPSourceInfo info, String serviceAgreement, String deviceCategory, int serviceEdition,
                                                boolean unionGlobal, String licenseSuffix, String deviceId, Set<String> trackEventNames) {
        Recorder recorder = recorder();
        recorder.trackedNames.clear();
        if (trackEventNames != null) {
            recorder.trackedNames.addAll(trackEventNames);
        }
        recorder.deviceId = deviceId;
        recorder.started = true;
    }

    @Implementation
    protected static void updatePVINative() {
        recorder().pageViews++;
    }

    @Implementation
    protected static void startNative() {
        recorder().started = true;
    }

    @Implementation
    protected static void stopNative() {
        flushCacheNative();
        recorder().started = false;
    }

    @Implementation
    protected static void putExtraInfoNative(String key, String value) {
        recorder().extraInfo.put(key, value);
    }

    @Implementation
    protected static void setLanguageNative(String language) {
        recorder().language = language;
    }

    @Implementation
    protected static void trackPageShowNative(String eventName, String activityName, String activityAlias, Map<String, String> extAttrs) {
        record("page " + eventName + " " + activityName + " " + activityAlias + " " + extAttrs);
    }

    /** A funnel whose name is not among the tracked names (when some are set) is not opened: -1. */
    @Implementation
    protected static int beginTrackEventNative(String name, String category) {
        Recorder recorder = recorder();
        if (!recorder.started || (!recorder.trackedNames.isEmpty() && !recorder.trackedNames.contains(name))) {
            return -1;
        }
        int id = recorder.nextTrackId++;
        List<String> phases = new ArrayList<>();
        phases.add(name + " " + category);
        recorder.open.put(id, phases);
        return id;
    }

    @Implementation
    protected static void trackEventPhaseNative(int trackId, int phaseId, String phaseName, long timestamp, int totalTimes, String category, Map<String, String> attrs) {
        List<String> phases = recorder().open.get(trackId);
        if (phases != null) {
            phases.add(phaseId + " " + phaseName + " " + timestamp + " " + totalTimes + " " + category + " " + attrs);
        }
    }

    @Implementation
    protected static void endTrackEventNative(int trackId, int result, Map<String, String> attrs) {
        endTrackEventWithDurationNative(trackId, result, attrs, -1);
    }

    @Implementation
    protected static void endTrackEventWithDurationNative(int trackId, int result, Map<String, String> attrs, long duration) {
        List<String> phases = recorder().open.remove(trackId);
        if (phases != null) {
            record("funnel " + phases + " result " + result + " " + attrs + (duration >= 0 ? " duration " + duration : ""));
        }
    }

    @Implementation
    protected static void cancelTrackEventsNative(int trackId) {
        recorder().open.remove(trackId);
    }

    @Implementation
    protected static void commonTrackEventNative(String eventName, String activityName, String activityAlias, Map<String, String> params, int type) {
        record("event " + type + " " + eventName + " " + activityName + " " + activityAlias + " " + params);
    }

    @Implementation
    protected static void switchNetStatusNative(boolean netStatus) {
        recorder().online = netStatus;
    }

    @Implementation
    protected static void setSendPeriodMinutesNative(int minutes) {
        recorder().sendPeriodMinutes = minutes;
    }

    @Implementation
    protected static void setMaxStorableEventCountNative(int maxCount) {
        recorder().maxStorable = maxCount;
    }

    @Implementation
    protected static void setMaxSendRetryCountNative(int maxRetryCount) {
        recorder().maxRetry = maxRetryCount;
    }

    @Implementation
    protected static void setTimeZoneNative(int timeZone) {
        recorder().timeZone = timeZone;
    }

    @Implementation
    protected static void setMaxBatchReportCountNative(int maxReportCount) {
        recorder().maxBatch = maxReportCount;
    }

    /** While online, the waiting events count as sent (they go nowhere but the flushed list). */
    @Implementation
    protected static void flushCacheNative() {
        Recorder recorder = recorder();
        if (recorder.online) {
            recorder.flushed.addAll(recorder.queued);
            recorder.queued.clear();
        }
    }
}
