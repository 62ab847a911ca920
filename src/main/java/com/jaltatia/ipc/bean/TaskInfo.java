package com.jaltatia.ipc.bean;

/**
 * State of a request to the native context: its status (2 once it has finished) and the last
 * event it posted.
 */
public class TaskInfo {
    public int status;
    public IPCAppEvent.AppEvent lastEvent;

    public TaskInfo(int status, IPCAppEvent.AppEvent lastEvent) {
        this.status = status;
        this.lastEvent = lastEvent;
    }
}
