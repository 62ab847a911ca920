/*
 * Shared names for the crash directory and report files, the timestamp pattern, and the crash type
 * labels.
 */
package com.jaltatia.tpcrashreport;

/**
 * TPCrashReport repeats DATE_PATTERN in its own formatter, so the two must be changed together.
 */
public class CrashConstants {
    /**
     * 崩溃文件目录名称
     */
    public static final String CRASH_DIR_NAME = "crash";

    /**
     * 崩溃文件名后缀
     */
    public static final String REPORT_SUFFIX = ".report";

    /**
     * 崩溃文件生成时间格式
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    /**
     * Native 崩溃标志
     */
    public static final String NATIVE_CRASH_TYPE = "native_crash";

    /**
     * Java崩溃标志
     */
    public static final String JAVA_CRASH_TYPE = "java_crash";
}
