/*
 * Holds one notification: its reason title, message text, reason code and date, each stored as a
 * string with a getter and setter.
 */
package com.school.pits_jaww.pitschool.Custom_Notification;

public class Notification_value  {

    private String reson;
    private String noti_text ;
    private String reson_code ;
    private String not_date;

    /**
     * The argument order is reason, text, code, date. Callers that build it from database columns
     * must keep this order.
     */
    public Notification_value( String reson, String noti_text , String reson_code , String not_date) {
        super();
        this.reson = reson;
        this.noti_text = noti_text;
        this.reson_code = reson_code;
        this.not_date = not_date;
    }

    public String getNot_date() {
        return not_date;
    }

    public String getNoti_text() {
        return noti_text;
    }

    public String getReson() {
        return reson;
    }

    public String getReson_code() {
        return reson_code;
    }

    public void setNot_date(String not_date) {
        this.not_date = not_date;
    }

    public void setNoti_text(String noti_text) {
        this.noti_text = noti_text;
    }

    public void setReson_code(String reson_code) {
        this.reson_code = reson_code;
    }

    public void setReson(String reson) {
        this.reson = reson;
    }
}
