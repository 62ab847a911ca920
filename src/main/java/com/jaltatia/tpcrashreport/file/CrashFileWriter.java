/*
 * File and process helpers for crash reporting. writeCrashFile saves a CrashInfo as JSON in the
 * crash directory under the app's files dir, and runCommand starts a command and returns its
 * output through readStream. Failures become a null file or a fixed message instead of exceptions.
 */
package com.jaltatia.tpcrashreport.file;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jaltatia.tpcrashreport.CrashConstants;
import com.jaltatia.tpcrashreport.TPCrashReport;
import com.jaltatia.tpcrashreport.collector.CrashInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;

public final class CrashFileWriter {
    private static String TAG = CrashFileWriter.class.getSimpleName();

    private CrashFileWriter(){}

    public static File writeCrashFile(@NonNull Context context, @NonNull CrashInfo info, @NonNull String reportPrefix) {
        File crashDir = new File(context.getFilesDir() + File.separator + CrashConstants.CRASH_DIR_NAME);
        boolean dirResult = true;
        if(!crashDir.exists()){
            dirResult = crashDir.mkdirs();
        }
        try {
            if(dirResult){
                // The name is the prefix, then the crash time text, then .report; when no crash
                // time is set, the time text is a single space, so the name becomes the prefix
                // plus a space plus .report.
                File crashFile = new File(crashDir, reportPrefix + TPCrashReport.getCrashTimeText() + CrashConstants.REPORT_SUFFIX);
                if(!crashFile.exists()) {
                    try {
                        crashFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(crashFile);
                        try {
                            fos.write(info.toJson().getBytes());
                        } finally {
                            fos.close();
                        }
                    }catch (IOException ioException){
                        ioException.printStackTrace();
                        Log.e(TAG, "Create Crash Fail");
                        return null;
                    }
                }else{
                    // An existing file with the same name is overwritten, because FileOutputStream
                    // truncates it, so a second report with the same prefix in the same
                    // millisecond replaces the first.
                    FileOutputStream fos = new FileOutputStream(crashFile);
                    try {
                        fos.write(info.toJson().getBytes());
                    } finally {
                        fos.close();
                    }
                }
                // Reached only after a successful write; every failure path returns null.
                return crashFile;
            }
            Log.e(TAG, "Create Crash Fail");
        } catch (Exception e) {
            Log.e(TAG, "Write Crash Fail");
        }
        return null;
    }

    public static String readStream(@NonNull InputStream in, int count) throws IOException {
        Reader reader = new InputStreamReader(in);
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            int n;
            // Reads until end of stream in 8192-char chunks, so it blocks until the source closes;
            // for a process, that is when it exits or closes its output.
            while((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        }finally {
            reader.close();
        }
    }

    public static String runCommand(List<String> strings) {
        Process process = null;
        try{
            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command(strings)
                    .redirectErrorStream(true);
            process = processBuilder.start();
            return readStream(process.getInputStream(), 100);
        } catch (IOException e) {
            // Any I/O failure, for any command, returns this same message.
            return "Read MemInfo Fail";
        } finally {
            if(process != null){
                // destroy runs on both the success and failure paths, so the child process doesn't
                // outlive the read.
                process.destroy();
            }
        }
    }
}
