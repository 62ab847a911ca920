/*
 * Contract for anything that adds data to a CrashInfo; CrashReportTask finds the implementations
 * through ServiceLoader.
 */
package com.jaltatia.tpcrashreport.collector;

import android.content.Context;

import androidx.annotation.NonNull;

public interface CrashCollectorCallback {
    void collect(@NonNull Context context, CrashInfo info, Thread thread, Throwable ex, CollectTypeFilter filter);
}
