package com.jaltatia.ipc.entity;

/**
 * One body sensor log entry: when (time) and what it measured (value: motion or light level).
 */
public class BodySensorLogBean {
    public long time;
    public int value;

    public BodySensorLogBean(long time, int value) {
        this.time = time;
        this.value = value;
    }
}
