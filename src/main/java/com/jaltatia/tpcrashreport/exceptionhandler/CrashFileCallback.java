package com.jaltatia.tpcrashreport.exceptionhandler;

import java.io.File;

/**
 * Told after a Java crash report has been written. crashFile is null if writing failed.
 */
public interface CrashFileCallback {
    void onCrashReport(File crashFile);
}
