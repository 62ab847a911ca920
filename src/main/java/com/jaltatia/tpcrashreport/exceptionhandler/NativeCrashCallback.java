package com.jaltatia.tpcrashreport.exceptionhandler;

import java.io.File;

/**
 * Told after a native crash report has been written. extra is the text the native handler passed
 * on (the dump it wrote).
 */
public interface NativeCrashCallback {
    void onCrashReport(File crashFile, String extra);
}
