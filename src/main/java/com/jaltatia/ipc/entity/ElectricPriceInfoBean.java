/*
 * Holds an electricity tariff setting: an enable flag, a price-type code, a single price, three
 * tiered prices and the interval strings for those tiers. Every value except the flag and the type
 * code is kept as a string. The constructor sets each field in the order it is declared, and
 * toString prints all of them for logging.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;

public class ElectricPriceInfoBean implements Serializable {
    public boolean enable;
    public int priceType;
    public String singlePrice;
    public String peakPrice;
    public String valleyPrice;
    public String parityPrice;
    /**
     * The interval fields are plain strings, and this class neither parses nor validates them.
     */
    public String peakInterval;
    public String valleyInterval;
    public String parityInterval;

    public ElectricPriceInfoBean(boolean enable, int priceType, String singlePrice, String peakPrice, String valleyPrice, String parityPrice,
                                 String peakInterval, String valleyInterval, String parityInterval) {
        this.enable = enable;
        this.priceType = priceType;
        this.singlePrice = singlePrice;
        this.peakPrice = peakPrice;
        this.valleyPrice = valleyPrice;
        this.parityPrice = parityPrice;
        this.peakInterval = peakInterval;
        this.valleyInterval = valleyInterval;
        this.parityInterval = parityInterval;
    }

    /**
     * Wraps even the boolean and int values in single quotes, e.g. enable='true' and
     * priceType='1'.
     */
    @Override
    public String toString() {
        return "ElectricPriceInfoBean{" +
                "enable='" + enable + '\'' +
                ", priceType='" + priceType + '\'' +
                ", singlePrice='" + singlePrice + '\'' +
                ", peakPrice='" + peakPrice + '\'' +
                ", valleyPrice='" + valleyPrice + '\'' +
                ", parityPrice='" + parityPrice + '\'' +
                ", peakInterval='" + peakInterval + '\'' +
                ", valleyInterval='" + valleyInterval + '\'' +
                ", parityInterval='" + parityInterval + '\'' +
                '}';
    }
}
