/*
 * Plain holder for one group's name, start time, end time and id, all kept as strings with getters
 * and setters and no checks. Times are stored exactly as given and never parsed or compared here.
 */
package com.school.pits_jaww.pitschool.Models;

/**
 * for group data: name, start time, end time and id.
 *
 */

public class GroupTimeValue {

    /**
     * Package-private fields, so classes in this package can change them without the setters.
     */
    String group_name;
    String groupstime, groupetime, group_id;

    /**
     * Start time comes before end time; nothing checks that start precedes end.
     */
    public GroupTimeValue(String group_name, String groupstime, String groupetime, String group_id) {
        this.group_name = group_name;
        this.groupstime = groupstime;
        this.groupetime = groupetime;
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroupstime() {
        return groupstime;
    }

    public String getGroupetime() {
        return groupetime;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroupstime(String groupstime) {
        this.groupstime = groupstime;
    }

    public void setGroupetime(String groupetime) {
        this.groupetime = groupetime;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
