/*
 * Holds one power-usage record: a number, an average power, a consumed value and a charge as
 * strings, plus a duration as a long. toString prints every field quoted for logging.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;

public class SHPowerUsageDetailBean implements Serializable {
    public int number;
    public String avgPower;
    public String value;
    public long duration;
    public String charge;

    /**
     * avgPower comes before value in the parameters, so swapping these two string arguments at a
     * call site still compiles.
     */
    public SHPowerUsageDetailBean(int number, String avgPower, String value, long duration, String charge) {
        this.number = number;
        this.value = value;
        this.avgPower = avgPower;
        this.duration = duration;
        this.charge = charge;
    }

    @Override
    public String toString() {
        return "SHPowerUsageDetailBean{" +
                "number='" + number + '\'' +
                ", avgPower='" + avgPower + '\'' +
                ", value='" + value + '\'' +
                ", duration='" + duration + '\'' +
                ", charge='" + charge + '\'' +
                '}';
    }
}
