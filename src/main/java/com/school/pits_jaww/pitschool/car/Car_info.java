/*
 * Holds one school car's details as strings, exactly as the server sent them, set once by the
 * constructor and read through getters.
 */
package com.school.pits_jaww.pitschool.car;

/**
 * One school car as the server reports it.
 */
public class Car_info {
    private String last_update;
    private String name;
    private String key;
    private String address;
    private String deviceid;
    /**
     * Kept as text, so it may be empty or non-numeric; Map skips a car whose lat or lon fails to
     * parse.
     */
    private String lat;
    private String lon;

    public Car_info(String last_update, String name, String key, String address, String deviceid, String lat, String lon) {
        this.last_update = last_update;
        this.name = name;
        this.key = key;
        this.address = address;
        this.deviceid = deviceid;
        this.lat = lat;
        this.lon = lon;
    }

    public String getLast_update() {
        return last_update;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
