// Stand-in for the breakpad native crash handler behind TPCrashReport (no native code runs here).
package com.jaltatia.tpcrashreport;

import com.jaltatia.tpcrashreport.exceptionhandler.TPNativeCrashHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TPCrashReport.class)
public class ShadowTPCrashReport {

    /**
     * Nothing native runs in this process, so no native crash can happen for the handler to hear
     * of; the dump folder is made by install itself.
     */
    @Implementation
    protected static void initBreakpadNative(String dumpFolderLocation, TPNativeCrashHandler handler) {
    }
}
