package com.qualcomm.qct.dlt.utils;

/**
 * Output sink for log text. Implementations decide where and how messages are written.
 */
public interface Logger 
{
    /**
     * Print to log a message.
     * @param msg Message to print 
     */
    public void write(String msg);
    
    /**
     * Print to log a message with a time stamp.
     * @param msg Message to print.
     */
    public void writeTS(String msg);
}
