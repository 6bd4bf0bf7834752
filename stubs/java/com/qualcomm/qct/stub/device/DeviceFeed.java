/*
 * Stand-in for the reports that only the phone's modem and diag service make. They are read from
 * a feed file named by the system property "dlt.device.feed", one report a line, as lines are
 * appended (lines already there when reading starts are read first):
 *
 *   <ReportClass> <payload>
 *
 * ReportClass is the simple name of one of the classes in REPORTS. For a class that carries a JNI
 * string (a String field named ...JNI), the payload is that string, which the app parses with its
 * own ParseJNIString; for the others it is name=value pairs, separated by spaces, setting the
 * class's fields. Empty lines and lines starting with '#' are skipped. DCI reports go to
 * DeviceLogMgr (DiagEngine), location events to every open LocAPI connection (LocEngine).
 */
package com.qualcomm.qct.stub.device;

import android.util.Log;

import com.qualcomm.qct.locapi.DCILocEventReport;
import com.qualcomm.qct.locapi.LocEvent;

import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public final class DeviceFeed {
    public static final String PROPERTY = "dlt.device.feed";
    private static final String TAG = "DeviceFeed";
    static final String[] REPORTS = {
        "com.qualcomm.qct.dlt.wbiq.WbiqLogReport",
        "com.qualcomm.qct.dlt.RFInterferenceTest.RFITLogReport",
        "com.qualcomm.qct.dlt.proximity.ProximityDciReport",
        "com.qualcomm.qti.diagservice.DciApdrReport",
        "com.qualcomm.qti.diagservice.DciQdrLogReport",
        "com.qualcomm.qti.diagservice.DciClockReport",
        "com.qualcomm.qti.locapi.BandMeasurementMetricsInfo",
        "com.qualcomm.qti.locapi.GnssStatisticsReport",
        "com.qualcomm.qti.locapi.SensorStreamingReadyStatusInfo",
        "com.qualcomm.qti.locapi.BatchFullInd",
        "com.qualcomm.qti.locapi.BatchStatusInd",
        "com.qualcomm.qct.locapi.GeofenceBreachEvent",
    };

    private static Thread reader;
    private static String path;
    private static long offset;

    private DeviceFeed() {
    }

    static synchronized void start() {
        if (reader == null) {
            reader = new Thread(DeviceFeed::run, TAG);
            reader.setDaemon(true);
            reader.start();
        }
    }

    private static void run() {
        while (true) {
            try {
                poll();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                Log.e(TAG, "feed: " + e);
            }
        }
    }

    /** Reads the complete lines appended since the last poll; a new file name starts over. */
    private static void poll() throws Exception {
        String name = System.getProperty(PROPERTY);
        if (name == null) {
            return;
        }
        if (!name.equals(path)) {
            path = name;
            offset = 0;
        }
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(name, "r")) {
            if (file.length() < offset) {
                offset = 0;
            }
            data = new byte[(int) (file.length() - offset)];
            file.seek(offset);
            file.readFully(data);
        } catch (java.io.FileNotFoundException e) {
            return;
        }
        int start = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                dispatch(new String(data, start, i - start, StandardCharsets.UTF_8).trim());
                start = i + 1;
            }
        }
        offset += start;
    }

    static void dispatch(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] parts = line.split("\\s+", 2);
        try {
            Object report = build(parts[0], parts.length > 1 ? parts[1] : "");
            DiagEngine.log("report " + line);
            if (report instanceof DCILocEventReport) {
                DiagEngine.report(report);
            } else {
                LocEngine.broadcast((LocEvent) report);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad feed line '" + line + "': " + e);
        }
    }

    static Object build(String simpleName, String payload) throws Exception {
        for (String className : REPORTS) {
            if (className.endsWith("." + simpleName)) {
                Constructor<?> ctor = Class.forName(className).getDeclaredConstructor();
                ctor.setAccessible(true);
                Object report = ctor.newInstance();
                Field jni = jniField(report.getClass());
                if (jni != null) {
                    jni.set(report, payload);
                } else if (!payload.isEmpty()) {
                    for (String pair : payload.split("\\s+")) {
                        String[] nv = pair.split("=", 2);
                        set(report, nv[0], nv[1]);
                    }
                }
                return report;
            }
        }
        throw new IllegalArgumentException("unknown report " + simpleName);
    }

    private static Field jniField(Class<?> type) {
        for (Field f : type.getDeclaredFields()) {
            if (f.getType() == String.class && f.getName().contains("JNI")) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    private static void set(Object target, String name, String value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(target, t == long.class ? (Object) Long.decode(value)
                        : t == int.class ? (Object) Integer.decode(value)
                        : t == double.class ? (Object) Double.valueOf(value)
                        : t == float.class ? (Object) Float.valueOf(value)
                        : t == boolean.class ? (Object) Boolean.valueOf(value)
                        : t == byte.class ? (Object) Byte.decode(value)
                        : t == short.class ? (Object) Short.decode(value)
                        : value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
