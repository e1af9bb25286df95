/*
 * Holds one saved location as strings that the constructor sets once and getters read back.
 * Nothing can change a field afterwards, and nothing is parsed. Numbers such as the coordinates
 * stay text until a caller converts them.
 */
package com.school.pits_jaww.pitschool.listview;

/**
 * A saved location of a child: its id, name, range value, coordinates, the child and the time of
 * day ("1" morning, "2" evening).
 */
public class Geof_parent {
    private String id_geof;
    private String name;
    private String value;
    private String lon;
    private String lat;
    private String stdid;
    private String location_time;

    /**
     * The arguments follow the field order: id, name, value, lon, lat, student id, time of day.
     * Longitude comes before latitude, so swapping the two places the point elsewhere.
     */
    public Geof_parent(String id_geof, String name, String value, String lon, String lat, String stdid, String location_time) {
        this.id_geof = id_geof;
        this.name = name;
        this.value = value;
        this.lon = lon;
        this.lat = lat;
        this.stdid = stdid;
        this.location_time = location_time;
    }

    public String getid_geof() {
        return id_geof;
    }

    public String getname() {
        return name;
    }

    public String getvalue() {
        return value;
    }

    public String getlon() {
        return lon;
    }

    public String getlat() {
        return lat;
    }

    public String getStdid() {
        return stdid;
    }

    public String getLocation_time() {
        return location_time;
    }
}
