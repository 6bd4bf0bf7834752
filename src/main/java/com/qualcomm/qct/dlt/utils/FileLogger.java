/*
 * Queues text entries and writes them to one file on a background thread, so callers of write and
 * writeTS never wait on disk I/O. initiate opens the file, truncating it or appending to it, and
 * starts the writer thread. Entries queued before that wait in the queue until the thread starts.
 * The thread blocks for one entry, drains whatever else is queued, then flushes. terminate sets
 * quite and interrupts the thread, which then closes the file; entries still queued at that moment
 * are not written.
 */
package com.qualcomm.qct.dlt.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.concurrent.ArrayBlockingQueue;

public class FileLogger implements Logger {
	protected static final String TAG = FileLogger.class.getSimpleName();

	protected static final int DEFAULT_QUEUE_SIZE = 200;

	protected String dirPath;
	protected String fileName;
	protected BufferedWriter outputStream;

	/**
	 * Fixed capacity of 200 entries; write uses offer, so once the queue is full new entries are
	 * dropped instead of blocking the caller.
	 */
	protected ArrayBlockingQueue<String> entryQueue = new ArrayBlockingQueue<String>(DEFAULT_QUEUE_SIZE);
	protected WriterThread writerThread = null;
	/**
	 * Set by terminate and read only by the writer loop, which checks it between batches, not per
	 * entry.
	 */
	protected boolean quite = false;

	/**
	 * Serves both as the BufferedWriter size in chars and as the flush threshold the writer thread
	 * compares against.
	 */
	protected int writeBufferSize = 2000;
	protected int bytesWrittenSinceLastFlush = 0;

	/**
	 * Empty means write appends nothing, so entries run together unless callers add their own
	 * separators.
	 */
	protected String newLineString = "";

	public void initiate(String dirPath, String fileName, boolean append) throws Exception {
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.quite = false;

		String path = dirPath + "/" + fileName;
		try {
			// With append false, FileWriter truncates any existing file at this path.
			outputStream = new BufferedWriter(new FileWriter(path, append), writeBufferSize);
		}
		catch (Exception e) {
			String errMsg = "Failed to open log file '" + path + "' with error: " + e.toString();
			Log.e(TAG, errMsg);
			// Only the message of the cause is kept, and no writer thread is started, so queued
			// entries are never written after this.
			throw new Exception(errMsg);
		}

		writerThread = new WriterThread();
		writerThread.start();
	}

	public void terminate() {
		quite = true;
		if (writerThread != null) {
			// The interrupt wakes the thread out of take() or sleep(); it leaves through the
			// InterruptedException path, and its finally block closes the file.
			writerThread.interrupt();
		}
	}

	public void setNewLineString(String newLineString) {
		this.newLineString = newLineString;
	}

	/**
	 * -------------------------------- write --------------------------------
	 * Description: Write the given log-entry in thread safe mode
	 * -----------------------------------------------------------------------
	 */
	public void write(String logEntry) {
		if ( entryQueue == null) {
			return;
		}

		// Append a new-line sequence to the log-entry
		String s = (newLineString.length() != 0 ? logEntry + newLineString : logEntry);

		// Push the log entry to the writer thread
		if ( !entryQueue.offer(s) ) {
			Log.e(TAG, "Failed to place log entry in queue - queue full");
		}
	}

	public void writeTS(String logEntry) {
		Object[] dateFields = new Object[6];
		
		GregorianCalendar timeStamp = new GregorianCalendar();
		StringBuffer buff = new StringBuffer();
		// Date keeps the month 0-based and the year as an offset from 1900, hence the +1 and
		// +1900; a month index of 2 is printed as "03".
		dateFields[0] = timeStamp.getTime().getMonth()+1;
		dateFields[1] = timeStamp.getTime().getDate();
		dateFields[2] = timeStamp.getTime().getYear()+1900;
		dateFields[3] = timeStamp.get(GregorianCalendar.HOUR_OF_DAY);
		dateFields[4] = timeStamp.get(GregorianCalendar.MINUTE);
		dateFields[5] = timeStamp.get(GregorianCalendar.SECOND);
		buff.append(String.format("%02d/%02d/%04d, %02d:%02d:%02d  ",dateFields));
		// The format already ends in two spaces, so four spaces separate the timestamp from the
		// entry.
		buff.append("  ");
		buff.append(logEntry);
		
		this.write(buff.toString());
	}

	class WriterThread extends Thread  {
		public void run() {
			try {
				while (!quite) {
					// Blocks until an entry arrives, so an idle logger costs no CPU.
					String logEntry = entryQueue.take();
					outputStream.write( logEntry);
					// Counts chars, not encoded bytes. Example: after entries of 1500 and 600
					// chars the count is 2100, which is above 2000, so it flushes and resets to 0.
					bytesWrittenSinceLastFlush += logEntry.length();
					if (bytesWrittenSinceLastFlush > writeBufferSize)
					{
						outputStream.flush();
						bytesWrittenSinceLastFlush = 0;
					}
					
					// Drains the entries that built up while the first was written. The 20 ms
					// sleep before each one lets more entries gather before the final flush.
					while( (logEntry = entryQueue.poll()) != null) {
						Thread.sleep(20);
						outputStream.write(logEntry);
						bytesWrittenSinceLastFlush += logEntry.length();
						if (bytesWrittenSinceLastFlush > writeBufferSize)
						{
							outputStream.flush();
							bytesWrittenSinceLastFlush = 0;
						}
					}

					// Flush the written buffer
					outputStream.flush();
					bytesWrittenSinceLastFlush = 0;
				}
			} catch ( InterruptedException e ) {
				Log.d(TAG, "WriterThread interruped");
			} catch ( Exception e ) {
				Log.e(TAG, "WriterThread exiting with exception: " + e.toString());
			} finally {
				try {
					// Cleanup
					outputStream.close();
					outputStream = null;
				} catch (IOException e) {
					Log.e(TAG, "Error closing log file: " + e.toString());
				}
			}
		}

	}
}
