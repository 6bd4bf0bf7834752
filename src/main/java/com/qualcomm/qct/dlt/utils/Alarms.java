/*
 * Keeps an ordered, in-memory list of alarms, each stamped with its creation time, and notifies a
 * registered AlarmsTab whenever one is added. getAlarmStrings renders the whole list as numbered
 * text, and getLastAlarm returns the newest entry. getAlarmList hands out the internal list
 * itself, not a copy.
 */
package com.qualcomm.qct.dlt.utils;

import com.qualcomm.qct.dlt.AlarmsTab;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class Alarms {
    protected ArrayList<Alarm> alarmList = new ArrayList<Alarm>();

    // alarm tab to notify so it can increment the "New Alarms" count in main tab
    protected AlarmsTab alarmsTab;

    /**
     * A non-static inner class, so each Alarm belongs to an Alarms instance; addAlarm sets its
     * fields directly.
     */
    public class Alarm {
        private int id;
        private String text;
        private GregorianCalendar timeStamp;
        public int getId() {return id;}
        public void setId(int id) {this.id = id;}
        public String getText() {return text;}
        public void setText(String text) {this.text = text;}
        public GregorianCalendar getTimeStamp() {return timeStamp;}
        public void setTimeStamp( GregorianCalendar timeStamp) {this.timeStamp = timeStamp;}
    }

    /**
     * Alarm ids that callers pass to addAlarm; addAlarm stores any int without checking it.
     */
    public static final int ALARM_MAX_FIX_HISTORY_REACHED = 1;
    public static final int ALARM_NUM_CONSECUTIVE_NO_FIXES = 2;
    public static final int ALARM_TEST_SESSION_FAILED_WITH_ERROR = 3;

    public Alarms() {
        alarmList.clear();
    }

    public void clearAlarms() {
        alarmList.clear();
    }

    public void setAlarmsTab(AlarmsTab alarmTab) {
        this.alarmsTab = alarmTab;
    }

    /**
     * Appends an alarm stamped with the current time. The tab is told only when setAlarmsTab has
     * given one.
     */
    public void addAlarm(int alarmId, String alarmText) {
        Alarm alarm = new Alarm();
        alarm.id = alarmId;
        alarm.text = alarmText;
        this.alarmList.add(alarm);
        alarm.timeStamp = new GregorianCalendar();
        // if main UI registered, tell it about new alarm
        if ( this.alarmsTab != null) {
            this.alarmsTab.newAlarmAdded();
        }
    }

    public ArrayList<Alarm> getAlarmList() {
        return alarmList;
    }

    public int getAlarmCount() {
        return alarmList.size();
    }

    /**
     * Returns an empty string when there are no alarms. Otherwise each entry is numbered from 1
     * and shows month/day/four-digit year, then 24-hour time, a newline and five spaces, the alarm
     * text and a blank line.
     */
    public String getAlarmStrings() {
        String s = "";
        if( alarmList.size() == 0 ) return s;

        for( int i=0; i< alarmList.size(); i++ ) {
            // "<n>.  MM/DD/YYYY, HH:mm:ss" followed by the alarm text
            Alarm a = alarmList.get(i);
            s += String.format("%d.  %02d/%02d/%04d, %02d:%02d:%02d\n     ", (i+1),
                    a.timeStamp.getTime().getMonth()+1, // month is 0 based, shown 1 based
                    a.timeStamp.getTime().getDate(), // date within month, 1 based,
                    a.timeStamp.getTime().getYear()+1900, // year is years since 1900
                    a.timeStamp.get(GregorianCalendar.HOUR_OF_DAY),
                    a.timeStamp.get(GregorianCalendar.MINUTE),
                    a.timeStamp.get(GregorianCalendar.SECOND));
            s += a.text;
            s += "\n\n";
        }
        return(s);
    }

    /**
     * Returns the newest alarm, because addAlarm appends to the end, or null when the list is
     * empty.
     */
    public Alarm getLastAlarm(){
        if(alarmList.size() == 0) {
            return null;
        }
        return(alarmList.get(alarmList.size()-1));
    }

}
