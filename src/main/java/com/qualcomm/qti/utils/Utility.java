/*
 * Static helpers for an Android app that share one ApplicationContext, which callers must assign
 * before any toast, dialog, screen, settings or notification helper is used. The helpers format
 * times, write messages to logcat and optionally to the LogFile singleton, and show toasts and
 * dialogs. They also turn spaced number strings into bytes, report disabled location providers,
 * post notifications and give throttled vibration and beep feedback. Whether the device is a watch
 * is worked out once when the class loads and is cached after that.
 */
package com.qualcomm.qti.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.notification.NotificationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility
{
    /**
     * Never set here. Every helper that builds a toast, dialog, notification or system service
     * reads it, and only CallVibrateAndBeep checks it for null.
     */
    public static Context ApplicationContext;

    private static final String TAG = Utility.class.getSimpleName();

    static private Vibrator vibrator;
    //Check if it is wearable devices
    private static boolean bWearableDevices = CheckIfWearableDevices();
    /**
     * Counter behind notification ids; SendNotification adds 100 to it and then increments it.
     */
    private static int nNotificationID = 0;

    /*******************************************************************************
     / Time Function
     */
    /***
     * Return Wall clock time in milliseconds
     *
     * @return Wall clock time in milliseconds
     */
    public static long GetWallTimeInMsec()
    {
        return System.currentTimeMillis();
    }

    /***
     * Return time since boot in milliseconds, not counting deep sleep
     *
     * @return Time since boot in milliseconds
     */
    public static long GetRealTimeInMsec()
    {
        // Unlike GetWallTimeInMsec, this clock does not follow wall clock changes and does not
        // advance during deep sleep.
        return SystemClock.uptimeMillis();
    }

    /***
     * Return time formatted as string
     *
     * @return Current time formatted as string
     */
    public static String GetFileTimestamp()
    {
        Date date = new Date();
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. The same holds for the other formatting helpers.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        return df.format(date);
    }

    /***
     * Return time formatted as string
     *
     * @param timestamp system timestamp in (ms)
     * @return Given time formatted as string
     */
    public static String GetTimeFromLong(long timestamp)
    {
        Date date = new Date();
        date.setTime(timestamp);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
        return df.format(date);
    }

    /***
     * Return date formatted as string
     *
     * @param timestamp system timestamp in (ms)
     * @return Given date formatted as string
     */
    public static String GetDateFromLong(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        return df.format(date);
    }

    /***
     * Return date and timestamp formatted as string
     *
     * @return Current datetime formatted as string
     */
    public static String GetCrtTimestampStr() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");
        return  df.format(date);
    }

    /***
     * Return current time formatted as string
     *
     * @return Current time formatted as string
     */
    public static String GetCrtTimeStr() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
        return  df.format(date);
    }

    /***
     * Return date and time formatted as string
     *
     * @param timestamp system timestamp in (ms)
     * @return Given datetime formatted as string
     */
    public static String GetDateTimeFromLong(long timestamp)
    {
        // Joins the date and time parts with "-". For the same instant this gives the same layout
        // as GetCrtTimestampStr.
        return GetDateFromLong(timestamp) + "-" + GetTimeFromLong(timestamp);
    }


    /*******************************************************************************
     / Log Info/Error Function
     */
    public static void LogInfo(String tag, String info, boolean saveToFile)
    {
        Log.d(tag, info);

        if (saveToFile)
        {
            // LogFile only writes once StartNewFile has opened a file. Before that, WriteLog logs
            // an error to logcat and drops the line.
            LogFile.Instance().WriteLog(tag, info);
        }
    }

    public static void LogInfo(String tag, String info)
    {
        LogInfo(tag, info, false);
    }

    public static void LogError(String tag, String info, boolean saveToFile)
    {
        Log.e(tag, info);

        if (saveToFile)
        {
            LogFile.Instance().WriteLog(tag, info);
        }
    }

    public static void LogError(String tag, String info)
    {
        LogError(tag, info, false);
    }

    public static void SendToast(String info)
    {
        // A duration of 0 equals Toast.LENGTH_SHORT.
        SendToast(info, 0, Gravity.BOTTOM);
    }

    public static void SendToast(String info, int duration, int gravity)
    {
        Toast toast1 = Toast.makeText(ApplicationContext, info, duration);
        toast1.setGravity(gravity, 0, 0);
        toast1.show();
    }

    public static void ShowOkCancelDialog(String title,
                                          DialogInterface.OnClickListener okListener,
                                          DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(ApplicationContext);
        adb.setTitle(title);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setPositiveButton("OK", okListener);
        adb.setNegativeButton("Cancel", cancelListener);
        adb.show();
    }

    public static void ShowAlertDialog(String title, String info)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(ApplicationContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(info);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    // Empty handler, so pressing OK only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        // here you can add functions
                    }
                });
        alertDialog.show();

    }

    public static void ShowAlertDialog(String title, String info, DialogInterface.OnClickListener listener,
                                       DialogInterface.OnDismissListener dismiss)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(ApplicationContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(info);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
        alertDialog.setOnDismissListener(dismiss);
        alertDialog.show();

    }

    public static int GetScreenWidth()
    {
        WindowManager wm = (WindowManager) ApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int GetScreenHight()
    {
        WindowManager wm = (WindowManager) ApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
    
    static public byte[] StringToBinaryArray(String strCmd, int radix)
    {
        // Fields are split on single spaces. Two adjacent spaces make an empty field, and parseInt
        // then throws NumberFormatException.
        String[] fields = strCmd.split(" ");
        byte[] cmdBuf = new byte[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            // Masking keeps the low 8 bits. With radix 16, "0A 1FF" becomes {0x0A, 0xFF}.
            cmdBuf[i] = (byte)(Integer.parseInt(fields[i], radix)&0xFF);
        }
        return cmdBuf;
    }

    public static String ServiceStatusAlarmCheck()
    {
        String strAlarm = "";
        // Index 0 tracks the gps provider and index 1 tracks the network provider.
        boolean [] bEnabled = {false, false};

        String providersAllowed = Settings.Secure.getString(ApplicationContext.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        Log.d(TAG, "provider: " + providersAllowed);
        // A null settings value leaves both flags false, so both warnings are returned.
        if (providersAllowed != null) {
            String [] lineElements = providersAllowed.split(",");
            for (String strProvider : lineElements) {
                if (strProvider.equalsIgnoreCase("gps"))
                    bEnabled[0] = true;
                else if (strProvider.equalsIgnoreCase("network"))
                    bEnabled[1] = true;
            }
        }
        // If both providers are allowed the result is the empty string. If only GPS is missing it
        // is "* Using GPS Disabled\n", and the newline separates it from the network warning.
        if (!bEnabled[0]) {
            strAlarm = "* Using GPS Disabled\n";
        }
        if (!bEnabled[1]) {
            strAlarm = strAlarm + "* Using network location Disabled";
        }
        return  strAlarm;
    }

    /**
    * Check if the device is wearable devices or not
    */
    public static boolean CheckIfWearableDevices() {
        String key = "ro.build.characteristics";
        String line;
        Process p;
        try {
            // stderr is merged into stdout, so an error message from getprop is scanned the same
            // way as the property value.
            p = new ProcessBuilder("/system/bin/getprop", key).redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = br.readLine()) != null) {
                // Any output line that contains "watch" marks the device as wearable. No match, or
                // an IOException, gives false.
                if (line.contains("watch")) {
                    Log.i(TAG, "checkIfWearableDevice: It is a wearable device.");
                    return true;
                }
            }
            p.destroy();
        } catch (IOException e) {
            Log.e(TAG, "checkIfDeviceIsWearable: " + e.getMessage());
        }
        Log.i(TAG, "checkIfDeviceIsWearable: It is not a wearable device.");
        return false;
    }

    /**
     * Returns true if the app is running on the Wear device or false if running on phone
     */
    public static boolean IsWearableDevice() {
        // Returns the value cached at class load; getprop is not run again.
        return bWearableDevices;
    }

    public static void SendNotification(int icon,
                                        CharSequence tickerText,
                                        CharSequence contentTitle,
                                        CharSequence contentText)
    {
        NotificationManager notificationManager = (NotificationManager) ApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The intent has no target. It only carries flags, and FLAG_IMMUTABLE stops the receiver
        // from changing the PendingIntent.
        Intent notificationIntent = new Intent();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(ApplicationContext, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Posted on the helper's secondary channel, which the helper creates if needed.
        Notification notification = new NotificationHelper(ApplicationContext)
                .createSecondaryNotification(contentTitle.toString(), contentText.toString(), icon)
                .setTicker(tickerText)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis()).build();
        // Post-increment gives ids 100, 101, 102 and so on. Each call therefore posts a new
        // notification and does not replace the previous one.
        notificationManager.notify(nNotificationID++ + 100, notification);
    }

    /**
     * Time of the previous CallVibrateAndBeep call. Both throttles below compare against it.
     */
    private static long preVBTime = 0;
    private static ToneGenerator toneG = null;
    public static void CallVibrateAndBeep(boolean bEnter) {
        long cureVBTime = System.currentTimeMillis();

        // Vibration needs more than 1000 ms since the previous call. The first call always passes
        // because preVBTime starts at 0.
        if (cureVBTime - preVBTime > 1000 && ApplicationContext != null) {
            vibrator = (Vibrator) ApplicationContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                VibrationEffect effect = VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            }
        }

        // The beep has a shorter 400 ms gap. With calls 500 ms apart, every call beeps but none
        // vibrates after the first.
        if (cureVBTime - preVBTime > 400) {
            try {
                // One ToneGenerator on the alarm stream at volume 100 serves every tone.
                if (toneG == null) {
                    // Created lazily on the first beep and reused after that.
                    toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                }
                if (bEnter) {
                    // The second argument is the tone length in milliseconds: 400 ms for enter and
                    // 500 ms otherwise.
                    toneG.startTone(97, 400);
                } else {
                    toneG.startTone(37, 500);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Inside CallVibrateAndBeep  > 400" + ex.getMessage());
            }
        }
        // Updated on every call, even when both actions were skipped. Steady calls closer than 400
        // ms apart therefore keep suppressing sound and vibration.
        preVBTime = cureVBTime;
    }
}
