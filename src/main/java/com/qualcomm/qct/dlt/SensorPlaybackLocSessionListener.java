/*
 * Drives sensor-data playback from the lifecycle of a location session through three native calls.
 * Session start begins playback of the given log file with the two latency values, and session end
 * stops it. Every intermediate or final fix that carries a valid UTC timestamp is converted to a
 * GPS week and time of week, then injected. The native calls are checked against 0, and any other
 * result is only logged.
 */
package com.qualcomm.qct.dlt;

import android.os.Looper;
import android.util.Log;

import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SensorPlaybackLocSessionListener extends LocSessionListener {
    private static final String TAG = SensorPlaybackLocSessionListener.class.getSimpleName();
    private String logFileName        = null;
    private int    halFixLatency      = -1;
    private int    apMpSendLatency    = -1;
    private final long gpsUtcTimeDiff;
    static final long MSEC_IN_WEEK = 604800000L; // 7*24*3600*1000

    public SensorPlaybackLocSessionListener(String fileName,
                                            int halFixDistance,
                                            int mpSendLatency) throws Exception {
        // Uses the Looper of the constructing thread, which Looper.myLooper() returns as null on a
        // thread without one.
        super(Looper.myLooper());
        logFileName = fileName;
        halFixLatency = halFixDistance;
        apMpSendLatency = mpSendLatency;

        GregorianCalendar gregCalUtc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregCalUtc.clear();
        // Calendar months are zero-based, so these dates are 1 February 1970 and 6 February 1980.
        // The span between them is still 3657 days, or 315,964,800,000 ms.
        gregCalUtc.set(1970, 1, 1);
        GregorianCalendar gregCalGps = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregCalGps.clear();
        gregCalGps.set(1980, 1, 6);
        // Milliseconds between the 1980 and 1970 calendar dates above, both built in UTC.
        // This is subtracted from each fix's UTC milliseconds.
        gpsUtcTimeDiff = gregCalGps.getTimeInMillis() - gregCalUtc.getTimeInMillis();
    }

    @Override
    public void onFinalFix(ParsedPositionLocEvent finalFix) {
        super.onFinalFix(finalFix);
        Log.i(TAG, "onFinalFix!!");

        if (finalFix.isValidTimestamp_utc()) {
            // Calculate GPS time from UTC time
            Date utcTime = new Date(finalFix.getTimestamp_utc());
            // The calendar only round-trips the fix time: setTime replaces the constructor's date,
            // so getTimeInMillis equals the fix's UTC milliseconds.
            GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
            gregCal.setTime(utcTime);
            // Date.getMonth is zero-based and getYear counts from 1900, hence the +1900. The
            // returned count is in seconds and is scaled to milliseconds on the next line.
            int leapSeconds = (int)GpsDateTime.getLeapSeconds(utcTime.getMonth(), utcTime.getYear()+1900);
            long timestampMsGps = (gregCal.getTimeInMillis() - gpsUtcTimeDiff) + leapSeconds*1000;
            // Splits GPS milliseconds into whole weeks and the remainder. For example,
            // 1,000,000,000,000 ms gives week 1653 (1653 × 604,800,000 = 999,734,400,000) and a
            // time of week of 265,600,000 ms.
            int gpsWeek = (int) ( timestampMsGps / MSEC_IN_WEEK );
            long gpsTowMs = (timestampMsGps % MSEC_IN_WEEK );
            // Inject GPS Time
            int rv = sensorPlaybackInjectGpsTime(gpsWeek, gpsTowMs);
            if (0 != rv) {
                Log.e(TAG, String.format("Failed to inject GPS Time (%d,%d) for Final Fix!!", gpsWeek, gpsTowMs));
            }
        } else {
            Log.v(TAG, "Invalid UTC time in Final Fix. Cannot use for sensor playback");
        }
    }

    @Override
    public void onIntermediateFix(ParsedPositionLocEvent intermediateFix) {
        super.onIntermediateFix(intermediateFix);
        Log.i(TAG, "onIntermediateFix!!");

        if (intermediateFix.isValidTimestamp_utc()) {
            // Calculate GPS time from UTC time
            Date utcTime = new Date(intermediateFix.getTimestamp_utc());
            // Same conversion as in onFinalFix; only the log text differs.
            GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
            gregCal.setTime(utcTime);
            int leapSeconds = (int)GpsDateTime.getLeapSeconds(utcTime.getMonth(), utcTime.getYear()+1900);
            long timestampMsGps = (gregCal.getTimeInMillis() - gpsUtcTimeDiff) + leapSeconds*1000;
            int gpsWeek = (int) ( timestampMsGps / MSEC_IN_WEEK );
            long gpsTowMs = (timestampMsGps % MSEC_IN_WEEK );
            // Inject GPS Time
            int rv = sensorPlaybackInjectGpsTime(gpsWeek, gpsTowMs);
            if (0 != rv) {
                Log.e(TAG, String.format("Failed to inject GPS Time (%d,%d) for Intermediate Fix!!", gpsWeek, gpsTowMs));
            }
        } else {
            Log.v(TAG, "Invalid UTC time in Intermediate Fix. Cannot use for sensor playback");
        }
    }

    @Override
    public void onSessionStart() {
        super.onSessionStart();
        Log.i(TAG, "Session Start!!");

        // Runs on every session start with the values given to the constructor. A non-zero result
        // is logged and the session carries on.
        int rv = sensorPlaybackStart(logFileName, halFixLatency, apMpSendLatency);
        if (0 != rv) {
            Log.e(TAG, "Failed to Start Sensor Playback!!");
        }
    }

    @Override
    public void onSessionEnd() {
        super.onSessionEnd();
        Log.i(TAG, "Session End!!");

        // A non-zero stop result is only logged; nothing is retried.
        int rv = sensorPlaybackStop();
        if (0 != rv) {
            Log.e(TAG, "Failed to Stop Sensor Playback!!");
        }
    }

    /**
     * Start sensor playback
     */
    protected native int sensorPlaybackStart(String logFileName, int halFixDistance, int apMpSendLatency);

    /**
     * Stop sensor playback
     */
    protected native int sensorPlaybackStop();

    /**
     * Inject GPS Time
     */
    protected native int sensorPlaybackInjectGpsTime(int gpsWeek, long gpsTowMs);
}
