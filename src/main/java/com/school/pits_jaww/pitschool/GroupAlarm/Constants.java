/*
 * Intent extra keys and millisecond intervals shared with the group alarm receiver.
 */
package com.school.pits_jaww.pitschool.GroupAlarm;

public interface Constants {

    // Intent extras:
    String EXTRA_STATUS = "_name";
    String EXTRA_GROUP_ID = "_groupid";
    String EXTRA_TIME = "_time";

    // Just intervals of interest:
    long ONE_MINUTE = 60000L;
    /**
     * 5 × 60000 ms; the lateness an alarm may have and still start the service.
     */
    long FIVE_MINUTES = 300000L;


    // IDs
    int NOTIFICATION_ID = 2010;
    int NOTIFICATION_ID2 = 2011;

    int ALARM_ID = 1010;

}
