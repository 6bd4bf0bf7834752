package com.qualcomm.qti.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Semaphore;

/**
 * File Logging Class.
 *
 */
public class LogFile {
    private static final String TAG = LogFile.class.getSimpleName();

    /**
     * Computed once when the class loads. Falls back to primary external storage when
     * SECONDARY_STORAGE is unset, not writable, or its dlt folder cannot be made.
     */
    public static final String DEFAULT_SD_CARD_PATH = getBestExternalSDCardDirectory();
    /**
     * Singleton object
     */
    private static LogFile mInstance = null;

    /***
     * Log file directory
     */
    private File mLogDir = null;
    private String mstrLogDir = "";

    private String mFilePath = null;

    /***
     * Log file writer
     */
    private BufferedWriter mFile = null;

    /***
     * Log synchronization semaphore
     */
    private final Semaphore mSemaphore = new Semaphore(1);

    /***
     * Constructor
     */
    private LogFile() {
    }

    /**
     * Returns the static singleton object of LogFile class
     *
     * @return static singleton object of LogFile class
     */
    public static LogFile Instance() {
        if (mInstance == null) {
            mInstance = new LogFile();
        }

        return mInstance;
    }

    /**
     * Initialize the path 
     */
    private void Initialize(String appFolder) {
        // check if there is a log directory, if not then create
        // specified root and directory
        mstrLogDir = appFolder;
        File f = new File(mstrLogDir);
        if (!f.exists() || !f.isDirectory()){
            makeDirectory(mstrLogDir);
        }

        mLogDir = new File(mstrLogDir);
    }

    /**
     * Creates a new log file
     */
    public void StartNewFile(String appFolder, String strLogName) {
        // The directory is re-resolved on every new file, so each file can go to a different
        // folder.
        Initialize(appFolder);

        // create new log file
        String fileName = strLogName + ".txt";
        File file = new File(mLogDir, fileName);

        try {
            // FileWriter is opened without append, so reusing a log name truncates the earlier
            // file. On failure, mFile and mFilePath keep their previous values.
            BufferedWriter oldFile = mFile;
            mFile = new BufferedWriter(new FileWriter(file));
            mFilePath = file.getAbsolutePath();
            Log.d(TAG, "Log File is created at " + mFilePath);
            if (oldFile != null) {
                try {
                    oldFile.close();
                } catch (Exception e) {
                    Log.e(TAG, "Can not close previous log file. Error: " + e.toString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create log file " + file.getAbsolutePath() + ". Error: " + e.toString());
        }
    }

    /***
     * Close current log file
     */
    public void StopLogFile() {
        try {
            // Closing flushes the buffered lines to disk. mFile becomes null only after a
            // successful close, and WriteLog then refuses to write.
            mFile.close();
            mFile = null;
        } catch (Exception e) {
            Log.e(TAG, "Can not close log file " + mFilePath + ". Error: " + e.toString());
        }
    }

    /***
     * Write log information in log file
     */
    public void WriteLog(String tag, String log) {
        if (mFile == null) {
            Log.e(TAG, "File handle is invalid. ");
            return;
        }

        // One record per line, as "#tag,log". For example, tag "GPS" and log "fix" give
        // "#GPS,fix". The log text is written as is and may itself contain commas.
        String line = "#" + tag + "," + log + "\n";

        try {
            // A single permit serializes writers from different threads, so their lines do not
            // interleave.
            mSemaphore.acquire();
        } catch (Exception e) {
            Log.e(TAG, "Exception during mSemaphore.acquire(). Error: " + e.toString());
            Thread.currentThread().interrupt();
            return;
        }

        // write to file
        try {
            // BufferedWriter holds lines in memory until its buffer fills or the file is closed.
            mFile.write(line);
        } catch (Exception e) {
            Log.e(TAG, "Can not write to file " + mFilePath + ". Error:" + e.toString());
        }

        mSemaphore.release();
    }

    /**
     * Returns the secondary storage root itself, not the dlt folder. Creating that folder is a
     * side effect and serves as the check that the root accepts writes.
     */
    private static String getBestExternalSDCardDirectory() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            String strTempFolder;
            String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
            // When SECONDARY_STORAGE is unset this gets null and File throws NullPointerException.
            // The catch below then keeps the primary storage path.
            File root = new File(rawSecondaryStoragesStr);
            if (root.exists() && root.isDirectory() && root.canWrite()) {
                strTempFolder = rawSecondaryStoragesStr;
                // Avoids a double slash, so both "/storage/sd/" and "/storage/sd" become
                // "/storage/sd/dlt".
                if (strTempFolder.endsWith("/")) {
                    strTempFolder = strTempFolder + "dlt";
                } else {
                    strTempFolder = strTempFolder + "/dlt";
                }
                File f2 = new File(strTempFolder);
                if (!f2.exists()) {
                    if(!f2.mkdirs()) {
                        Log.d(TAG, "Find SD Card writable but can't create directory '" + strTempFolder + "'");
                    } else {
                        path = rawSecondaryStoragesStr;
                        Log.d(TAG, "Find SD Card Mounted:" + rawSecondaryStoragesStr);
                    }
                } else {
                    path = rawSecondaryStoragesStr;
                    Log.d(TAG, "Find SD Card Mounted:" + rawSecondaryStoragesStr);
                }
            } else {
                Log.d(TAG, "Find SD Card but can't write:" + rawSecondaryStoragesStr);
           }
        } catch (Exception e) {
            //Do nothing.
        }

        return path;
    }

    /**
     * Create directory if it doesn't exist yet, logging an error on failure
     *
     * @param path directory to create
     */
    public static void makeDirectory(String path) {
        Log.d(TAG, "Create directory '"+path+"'");
        File f1 = new File(path);
        if(!f1.exists()) { // make sure directory doesn't already exist.
            if(!f1.mkdirs()) {  // create new directory and make sure no errors occurred.
                Log.e(TAG, "Failed to create directory '" + path + "'");
            }
        }
    }

}
