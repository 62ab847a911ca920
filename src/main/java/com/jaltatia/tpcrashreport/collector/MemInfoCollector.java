/*
 * Collector for process and system state: four types are read by running cat on a /proc file, and
 * one by listing the process's open file descriptors. Each result is stored under its own type
 * name. Output comes from CrashFileWriter.runCommand, so command errors end up as text in the
 * report.
 */
package com.jaltatia.tpcrashreport.collector;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import com.jaltatia.tpcrashreport.file.CrashFileWriter;

import java.util.ArrayList;
import java.util.List;

public class MemInfoCollector extends CrashCollector {

    public MemInfoCollector() {
        super(CollectType.SYSTEM_MEMINFO, CollectType.APP_MEMINFO, CollectType.VIRTUAL_MEMINFO, CollectType.LIMITS, CollectType.FILE_DISCRIPTION);
    }


    @Override
    public void collectType(@NonNull Context context, CrashInfo info, Thread thread, Throwable ex, CollectType type) {
        switch (type) {
            case SYSTEM_MEMINFO:
                info.put(CollectType.SYSTEM_MEMINFO,readMemInfo(CollectType.SYSTEM_MEMINFO));
                break;
            case APP_MEMINFO:
                info.put(CollectType.APP_MEMINFO,readMemInfo(CollectType.APP_MEMINFO));
                break;
            case VIRTUAL_MEMINFO:
                info.put(CollectType.VIRTUAL_MEMINFO,readMemInfo(CollectType.VIRTUAL_MEMINFO));
                break;
            case LIMITS:
                info.put(CollectType.LIMITS,readMemInfo(CollectType.LIMITS));
                break;
            case FILE_DISCRIPTION:
                info.put(CollectType.FILE_DISCRIPTION,readOpenFileList());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * 读取对应类型的/proc信息
     * @return 命令输出
     */
    private String readMemInfo(CollectType memInfoType) {
        List<String> cmds = new ArrayList<>();
        cmds.add("cat");
        // Process.myPid gives this app's own pid, so the per-process files describe the crashing
        // process; for pid 1234, LIMITS reads /proc/1234/limits.
        switch (memInfoType){
            case SYSTEM_MEMINFO:
                cmds.add("/proc/meminfo");
                break;
            case APP_MEMINFO:
                cmds.add("/proc/" + Process.myPid() + "/maps");
                break;
            case VIRTUAL_MEMINFO:
                cmds.add("/proc/" + Process.myPid() + "/status");
                break;
            case LIMITS:
                cmds.add("/proc/" + Process.myPid() + "/limits");
                break;
            // FILE_DISCRIPTION and the types this collector doesn't own end up here; collectType
            // sends FILE_DISCRIPTION to readOpenFileList instead.
            default:return "Wrong Argument";
        }
        return CrashFileWriter.runCommand(cmds);
    }

    private String readOpenFileList(){
        List<String> cmds = new ArrayList<>();
        cmds.add("ls");
        // -l shows each descriptor as a link, so the listing reveals which file, socket or pipe
        // each one points to.
        cmds.add("-l");
        cmds.add("/proc/" + Process.myPid() + "/fd");
        return CrashFileWriter.runCommand(cmds);
    }
}
