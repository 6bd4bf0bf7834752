/*
 * Stand-in for the phone's diag service behind the native library diagbridge (DeviceLogMgr).
 * The C stand-in stubs/c/diagbridge.c forwards each native method here. On-device logging in
 * memory-device mode writes a text log into the folder it is given: the mask file, diag commands,
 * DCI clients, device reports and the engine's fixes. DCI reports (read from the feed file, see
 * DeviceFeed) go to DeviceLogMgr.onNativeDCILocEventHandler through deliver(), whose C side makes
 * the call, as the device's JNI code does.
 */
package com.qualcomm.qct.stub.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class DiagEngine {
    private static final int SUCCESS = 0, FAILURE = 1;
    // DeviceLogMgr.DIAG_MODE_*
    private static final int USB_MODE = 1, MEMORY_DEVICE_MODE = 2, NO_LOGGING_MODE = 3;

    private static boolean initiated;
    private static PrintWriter log;
    private static final HashMap<Integer, Integer> dciClients = new HashMap<Integer, Integer>();
    private static int nextClientId = 1;

    private DiagEngine() {
    }

    /** Calls DeviceLogMgr.onNativeDCILocEventHandler (in the C stand-in). */
    private static native void deliver(Object report);

    static synchronized boolean isInitiated() {
        return initiated;
    }

    static void report(Object report) {
        if (isInitiated()) {
            deliver(report);
        }
    }

    static synchronized void log(String line) {
        if (log != null) {
            log.println(System.currentTimeMillis() + " " + line);
            log.flush();
        }
    }

    public static synchronized int initiate() {
        initiated = true;
        DeviceFeed.start();
        return SUCCESS;
    }

    public static synchronized int terminate() {
        closeLog();
        dciClients.clear();
        initiated = false;
        return SUCCESS;
    }

    private static void closeLog() {
        if (log != null) {
            log("logging stopped");
            log.close();
            log = null;
        }
    }

    /** Succeeds when the mask file can be read; the log records how many lines it holds. */
    public static synchronized int readMaskFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return FAILURE;
        }
        int lines = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            while (in.readLine() != null) {
                lines++;
            }
        } catch (IOException e) {
            return FAILURE;
        }
        log("mask file " + path + " (" + lines + " lines)");
        return SUCCESS;
    }

    public static synchronized int switchLogging(int mode, String outputDir) {
        if (mode != USB_MODE && mode != MEMORY_DEVICE_MODE && mode != NO_LOGGING_MODE) {
            return FAILURE;
        }
        closeLog();
        if (mode == MEMORY_DEVICE_MODE) {
            File dir = new File(String.valueOf(outputDir));
            String name = "diag_log_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
            try {
                log = new PrintWriter(new FileWriter(new File(dir, name), true));
            } catch (IOException e) {
                return FAILURE;
            }
            log("logging started in " + dir);
        }
        return SUCCESS;
    }

    public static synchronized int runWbiqScript(int clientId, String scriptFile) {
        log("wbiq script " + scriptFile + " client " + clientId);
        return SUCCESS;
    }

    public static synchronized int dciInitiate(int clientType) {
        int id = nextClientId++;
        dciClients.put(id, clientType);
        log("dci client " + id + " type " + clientType);
        return id;
    }

    public static synchronized int dciTerminate(int clientId) {
        return dciClients.remove(clientId) != null ? SUCCESS : FAILURE;
    }

    public static synchronized int runDiagCmd(int clientId, int size, byte[] cmd) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; cmd != null && i < Math.min(size, cmd.length); i++) {
            hex.append(String.format("%02x", cmd[i]));
        }
        log("diag cmd client " + clientId + " " + hex);
        return SUCCESS;
    }
}
