/*
 * Carries today's power usage as value and charge strings with a duration as a long, and the
 * constructor sets all three.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;

public class SHTodayPowerUsageInfoBean implements Serializable {
    public String value;
    public String charge;
    public long duration;

    public SHTodayPowerUsageInfoBean(String value, String charge, long duration) {
        this.value = value;
        this.charge = charge;
        this.duration = duration;
    }

    /**
     * The printed label is SHTodayPowerUsageInfo, without the Bean suffix of the class name.
     */
    @Override
    public String toString() {
        return "SHTodayPowerUsageInfo{" +
                "value='" + value + '\'' +
                ", charge='" + charge + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
