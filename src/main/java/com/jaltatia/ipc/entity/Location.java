/*
 * Pairs a city code with a city name, both public strings.
 */
package com.jaltatia.ipc.entity;

public class Location {
    public String cityCode;
    public String cityName;

    public Location(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }
}
