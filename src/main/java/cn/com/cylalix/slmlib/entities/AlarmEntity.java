/*
 * Holds one band alarm as plain getters and setters. It is Serializable, so an alarm or an alarm
 * array can go through Java serialization. The fixed serialVersionUID of 1 keeps the serialized
 * form readable as long as the fields stay the same.
 */
package cn.com.cylalix.slmlib.entities;

import java.io.Serializable;

/**
 * 闹钟: index (the band's slot), on/off, time and the repeat days as a 7-bit mask
 * (bit 6 = Sunday, bits 5..0 = Monday..Saturday).
 */
public class AlarmEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private boolean status;
    private int hour;
    private int minute;
    /**
     * Repeat mask as a plain int that the setter stores unchecked; only the bit layout given for
     * the class gives its days a meaning.
     */
    private int week;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
