package com.school.pits_jaww.pitschool.GroupAlarm;

import com.school.pits_jaww.pitschool.Alarm;

/**
 * The group-status alarm: the same screen as Alarm, with its own open flag.
 */
public class AlarmDialog extends Alarm {
    public static boolean active = false;

    @Override
    protected void setActive(boolean shown) {
        active = shown;
    }
}
