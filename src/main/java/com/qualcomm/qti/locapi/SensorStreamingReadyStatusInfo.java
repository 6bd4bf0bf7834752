/*
 * Turns a comma-separated text record placed in strInfoJNI into typed fields. A record is one of
 * two kinds: streaming readiness for the accelerometer, gyro and uncalibrated magnetometer, or a
 * time-sync request. A caller assigns strInfoJNI and then calls ParseJNIString. ParseJNIString
 * sets mEventType to the kind it recognized, stamps the receive time and fills that kind's fields.
 * toString reads mEventType to choose which group of fields to print, so it reports "Invalid"
 * until a parse has succeeded.
 */
package com.qualcomm.qti.locapi;

import android.os.SystemClock;
import android.util.Log;

import com.qualcomm.qct.locapi.LocEvent;

public class SensorStreamingReadyStatusInfo extends LocEvent 
{
   private static final String TAG = SensorStreamingReadyStatusInfo.class.getSimpleName();
   /**
    * Values for mEventType; zero is the default, so a new or never-parsed object reads as invalid.
    */
   public static final int SENSOR_EVENT_INVALID                                        = 0;
   public static final int SENSOR_EVENT_STREAMING_READY_STATUS                         = 1;
   public static final int SENSOR_EVENT_TIME_SYNC_REQ                                  = 2;

    public int                 mEventType                                     = SENSOR_EVENT_INVALID;
    public String              strInfoJNI                                       = "";
    /**
     * Milliseconds from SystemClock.elapsedRealtime, counted since boot including deep sleep and
     * taken at the moment a record parses; stays 0 until then.
     */
    public long                nRecvSysTimeMS                                   = 0;

    // from SENSOR_EVENT_STREAMING_READY_STATUS
    public  int                 accelReady_valid                                 = 0;
    public  int                 acc_injectEnable                                  = 0;
    public  int                 acc_samplesPerBatch                              = 0; 
    public  int                 acc_batchesPerSecond                             = 0; 

    public  int                 gyroReady_valid                                  = 0;
    public  int                 gyro_injectEnable                                  = 0;
    public  int                 gyro_samplesPerBatch                             = 0; 
    public  int                 gyro_batchesPerSecond                            = 0; 

    public  int                 uncalMagReady_valid                              = 0;
    public  int                 uncalMag_injectEnable                                  = 0;
    public  int                 uncalMag_samplesPerBatch                         = 0; 
    public  int                 uncalMag_batchesPerSecond                        = 0; 

   // from "TSR"
    public long                 timeSyncRefCount                                = 0;
    public long                 timeSyncRecvQTimer                              = 0;
    
    public SensorStreamingReadyStatusInfo()
    {
        // Both record kinds share this base event type, so only mEventType tells a time-sync
        // request apart from a readiness report.
        super(EVENT_SENSOR_STREAMING_READY_STATUS);
    }

    /**
     * Returns true only when the text starts with a known prefix and has enough tokens; for null,
     * empty, unknown or short text it returns false without touching any field. A non-numeric
     * token makes parseInt or parseLong throw NumberFormatException out of this method.
     */
    public boolean ParseJNIString()
    {
        Log.d(TAG, "ParseJNIString()");
        if (null == strInfoJNI) {
            Log.e(TAG, "strInfoJNI null pointer");
            return false;
        }

        if (0 == strInfoJNI.length()) {
            Log.e(TAG, "strInfoJNI empty string");
            return false;
        }
        String element = strInfoJNI;
        // Only leading and trailing whitespace is removed; a space inside a token still makes its
        // number parse throw.
        element = element.trim();
        if (element.startsWith("SSRS,")) {
            String[] words = element.split(",");
            // Thirteen tokens are the prefix plus four values for each of three sensors, and any
            // extra tokens are ignored. For example, "SSRS,1,1,10,5,1,1,10,5,0,0,0,0" gives
            // acc_samplesPerBatch 10 and uncalMagReady_valid 0. String.split drops trailing empty
            // tokens, so a record ending in empty fields fails this check.
            if (words.length < 13) {
                Log.e(TAG, "Invalid Sensor Streaming Ready Status format");
                return false;
            }
            mEventType = SENSOR_EVENT_STREAMING_READY_STATUS;
            nRecvSysTimeMS = SystemClock.elapsedRealtime();
            accelReady_valid = Integer.parseInt(words[1]);
            acc_injectEnable = Integer.parseInt(words[2]);
            acc_samplesPerBatch = Integer.parseInt(words[3]);
            acc_batchesPerSecond = Integer.parseInt(words[4]);
            
            gyroReady_valid = Integer.parseInt(words[5]);
            gyro_injectEnable = Integer.parseInt(words[6]);
            gyro_samplesPerBatch = Integer.parseInt(words[7]);
            gyro_batchesPerSecond = Integer.parseInt(words[8]);

            uncalMagReady_valid = Integer.parseInt(words[9]);
            uncalMag_injectEnable = Integer.parseInt(words[10]);
            uncalMag_samplesPerBatch = Integer.parseInt(words[11]);
            uncalMag_batchesPerSecond = Integer.parseInt(words[12]);
            return true;
        }else if (element.startsWith("TSR,")) {
            String[] words = element.split(",");
            // Needs the prefix plus two numbers; "TSR,7,123456" gives timeSyncRefCount 7 and
            // timeSyncRecvQTimer 123456.
            if (words.length < 3) {
                Log.e(TAG, "Invalid Sensor Streaming Ready Status format");
                return false;
            }
            mEventType = SENSOR_EVENT_TIME_SYNC_REQ;
            nRecvSysTimeMS = SystemClock.elapsedRealtime();
            timeSyncRefCount= Long.parseLong(words[1]);
            timeSyncRecvQTimer= Long.parseLong(words[2]);

            return true;
        }

        // An unrecognized prefix leaves mEventType and every field as they were.
        return false;
    }

    /**
     * Each sensor group prints in parse order (ready flag, inject enable, samples per batch,
     * batches per second), with commas inside a group and "; " between groups.
     */
    public String toString() {
        String string = "Invalid";
        if (mEventType == SENSOR_EVENT_STREAMING_READY_STATUS) {
            string = "accel status = ";
            string += Integer.toString(accelReady_valid); string += ",";
            string += Integer.toString(acc_injectEnable); string += ",";
            string += Integer.toString(acc_samplesPerBatch); string += ",";
            string += Integer.toString(acc_batchesPerSecond); string += "; ";

            string += "gyro status = ";
            string += Integer.toString(gyroReady_valid); string += ",";
            string += Integer.toString(gyro_injectEnable); string += ",";
            string += Integer.toString(gyro_samplesPerBatch); string += ",";
            string += Integer.toString(gyro_batchesPerSecond); string += "; ";

            string += "uncalMag status = ";
            string += Integer.toString(uncalMagReady_valid); string += ",";
            string += Integer.toString(uncalMag_injectEnable); string += ",";
            string += Integer.toString(uncalMag_samplesPerBatch); string += ",";
            string += Integer.toString(uncalMag_batchesPerSecond);

            string += "; Current System Time = " + nRecvSysTimeMS;
        }
        else if (mEventType == SENSOR_EVENT_TIME_SYNC_REQ) {
            string = "RefCount = ";
            string += Long.toString(timeSyncRefCount);string += "; ";
            string += "Recv QTimer = ";
            string += Long.toString(timeSyncRecvQTimer);
            string += "; Current System Time = " + nRecvSysTimeMS;
        }
        return string;
    }

}
