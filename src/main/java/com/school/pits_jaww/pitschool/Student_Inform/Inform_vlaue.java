package com.school.pits_jaww.pitschool.Student_Inform;

import java.io.Serializable;

/**
 * One absence: its day (timestamp in seconds), note, type ("1" morning, "2" evening, "3" full
 * day) and id.
 */
public class Inform_vlaue implements Serializable {
    private String timestamp;
    private String note;
    private String type;
    private String id;

    public Inform_vlaue(String timestamp, String note, String type, String id) {
        this.timestamp = timestamp;
        this.note = note;
        this.type = type;
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
