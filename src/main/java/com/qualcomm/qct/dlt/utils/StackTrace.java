/*
 * Formats an exception's stack trace as text and logs it at error level, appended after the
 * caller's message.
 */
package com.qualcomm.qct.dlt.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class StackTrace {
	
	public static void logError (String TAG, String msg, Exception ex)
	{
		String error = getStackTrace(ex);
		Log.e(TAG, msg + " stack: " + error);
	}
	
	public static String getStackTrace(Exception ex)
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(byteArrayOutputStream);
        ex.printStackTrace(out);
        // Closing flushes the writer's buffered text into the byte stream before the stream is
        // read.
        out.close();
        return byteArrayOutputStream.toString();
	}
}
