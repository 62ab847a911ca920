/*
 * Base for collectors that each own a fixed list of types; collect walks that list and calls
 * collectType for each type the filter allows.
 */
package com.jaltatia.tpcrashreport.collector;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class CrashCollector implements CrashCollectorCallback {
    /**
     * 信息采集器可信任的信息类型
     */
    private final CollectType[] collectors;

    public CrashCollector(@NonNull CollectType... types) {
        collectors = new CollectType[types.length];
        // The varargs array is copied, so later changes to the caller's array don't change the
        // types this collector owns.
        System.arraycopy(types, 0, collectors, 0, types.length);
    }

    public boolean shouldCollect(@NonNull CollectTypeFilter filter, @NonNull CollectType type) {
        return filter.contains(type);
    }

    /**
     * @param info 异常信息
     * @param thread 抛出异常的线程
     * @param ex 抛出的异常
     * @param filter 异常采集内容
     */
    @Override
    public void collect(@NonNull Context context, CrashInfo info, Thread thread, Throwable ex, CollectTypeFilter filter) {
        // Example: MemInfoCollector owns five types, so with a filter holding LOGCAT and LIMITS
        // only LIMITS reaches collectType.
        for(CollectType type : collectors) {
            if(shouldCollect(filter, type)) {
                collectType(context, info, thread, ex, type);
            }
        }
    }

    public abstract void collectType(@NonNull Context context, CrashInfo info, Thread thread, Throwable ex, CollectType type);
}
