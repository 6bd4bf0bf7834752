package com.qualcomm.qct.dlt.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * Converts UTC millisecond times (since 1970) into GPS week and seconds-of-week, and formats UTC
 * times of day. All time strings are computed in UTC whatever the device time zone is.
 */
public class GpsDateTime
{
    /**
     * 7*24*60*60*1000 = 604,800,000 still fits in an int, so the int arithmetic does not overflow
     * before widening to long.
     */
    static final long MSEC_IN_WEEK = 7 * 24 * 60 * 60 * 1000;
    private static final int GPS_EPOCH_YEAR = 1980;
    /**
     * Last year covered by LEAP_SECONDS. Later years reuse that year's entries, so the offset
     * stays at 18 s until the table is extended.
     */
    private static final int LAST_UPDATE_YEAR = 2017;

    // Table of current UTC to GPS time leap second info
    // Should be updated with each new leap second, as it occurs
    private static final int LEAP_SECONDS[] =
    {
        /* 1980 */ 0, 0,    /* 1981 */ 0, 1,    /* 1982 */ 1, 2,    /* 1983 */ 2, 3,    /* 1984 */ 3, 3,    /* 1985 */ 3, 4,
        /* 1986 */ 4, 4,    /* 1987 */ 4, 4,    /* 1988 */ 5, 5,    /* 1989 */ 5, 5,    /* 1990 */ 6, 6,    /* 1991 */ 7, 7,
        /* 1992 */ 7, 8,    /* 1993 */ 8, 9,    /* 1994 */ 9, 10,   /* 1995 */ 10, 10,  /* 1996 */ 11, 11,  /* 1997 */ 11, 12,
        /* 1998 */ 12, 12,  /* 1999 */ 13, 13,  /* 2000 */ 13, 13,  /* 2001 */ 13, 13,  /* 2002 */ 13, 13,  /* 2003 */ 13, 13,
        /* 2004 */ 13, 13,  /* 2005 */ 13, 13,  /* 2006 */ 14, 14,  /* 2007 */ 14, 14,  /* 2008 */ 14, 14,  /* 2009 */ 15, 15,
        /* 2010 */ 15, 15,  /* 2011 */ 15, 15,  /* 2012 */ 15, 16,  /* 2013 */ 16, 16,  /* 2014 */ 16, 16,  /* 2015 */ 16, 17,
        /* 2016 */ 17, 17,  /* 2017 */ 18, 18
    };

    static GregorianCalendar gregCalUtc = new GregorianCalendar(1970, 1, 1);
    static GregorianCalendar gregCalGps = new GregorianCalendar(1980, 1, 6);
    /**
     * Milliseconds from the Unix time origin to the GPS time origin: 3657 days of 86,400,000 ms.
     * It excludes leap seconds, which are added separately.
     */
    static long gpsUtcTimeDiff = 315964800000L;

    // Get number of leap seconds between GPS and UTC time
    // Note that there are no leap seconds for UTC times prior to 1980.
    @SuppressWarnings("deprecation")
	public static long getLeapSeconds(int month, int year)
    {
        // Month is 0-11, as returned by Date.getMonth(). Each year has two entries: index (year -
        // 1980) * 2 for January-June, plus one for July-December. Example: July 2015 gives (35 *
        // 2) + 1 = 71, which holds 17. Years before 1980 and months out of range give 0.
        long leapSeconds;

        // Check if we are prior to the GPS epoch year
        // If so, there are no leap seconds between UTC and GPS
        if ( GPS_EPOCH_YEAR > year )
        {
            leapSeconds = 0;
        }
        else
        {
            // Check if Month value is out of bounds
            if ( 0 > month || 11 < month )
            {
                // Set leap seconds to zero
                leapSeconds = 0;
            }
            else
            {
                // Look up the half-year entry, clamping years after the last table update
            	int year_mod = 0;
            	
            	if (LAST_UPDATE_YEAR < year)
            	{
            		year_mod = LAST_UPDATE_YEAR;
            	}
            	else
            	{
            		year_mod = year;
            	}
            	
            	int half_year_offset = (year_mod - GPS_EPOCH_YEAR) * 2;
            	if (month > 5) half_year_offset++;
            	
                leapSeconds = LEAP_SECONDS[half_year_offset];
            }
        }
        return leapSeconds;
    }

    @SuppressWarnings("deprecation")
    public static String getTimeString(long utcTime)
    {
        String outString = "";
        Object[] secondArgs = new Object[1];
        Object[] weekArgs = new Object[1];

        Date date = new Date(utcTime);       
        
        // Date.getMonth() is 0-based and getYear() counts from 1900. Both are read in the default
        // time zone, not UTC, so near a half-year boundary the lookup follows local time.
        int leap_msec = (int) getLeapSeconds(date.getMonth(), date.getYear() + 1900) * 1000;
        
        GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
        gregCal.setTime(date);
        // After setTime, getTimeInMillis() equals utcTime. The result is milliseconds since the
        // GPS origin, with leap seconds added.
        long gpsMsec = gregCal.getTimeInMillis() - gpsUtcTimeDiff + leap_msec;
        
        // Example: gpsMsec = 1,209,600,500 gives week 2 and 500 ms into the week. Java division
        // truncates toward zero, so times before the GPS origin give a negative week and a
        // negative remainder.
        long gpsWeek = gpsMsec / MSEC_IN_WEEK;
        long gpsMsecInWeek = gpsMsec % MSEC_IN_WEEK;
        
        weekArgs[0] = gpsWeek;
        outString += String.format("   GPS Week: %d\n", weekArgs);
        secondArgs[0] = gpsMsecInWeek / 1000;
        outString += String.format("   Week Sec: %d\n", secondArgs);
        
        // Set TimeZone to UTC... 
        SimpleTimeZone tz = new SimpleTimeZone(0, "UTC");
        tz.setID("UTC");
        // The time zone is switched after setTime, so the following get() calls report UTC fields
        // for the same instant.
        gregCal.setTimeZone(tz);
        
        // Print.. (M, D, Y)
        outString += "   " + (gregCal.get(Calendar.MONTH) + 1) + "/" + gregCal.get(Calendar.DAY_OF_MONTH) + "/" + gregCal.get(Calendar.YEAR);        	

        // Print.. (H, M, S, MS, AM/PM)
        outString += ", " + gregCal.get(Calendar.HOUR) + ":" + gregCal.get(Calendar.MINUTE) + ":" + gregCal.get(Calendar.SECOND) + ":" + gregCal.get(Calendar.MILLISECOND);
        // Calendar.HOUR runs 0-11, so noon and midnight print as 0 and AM_PM tells them apart.
        // Minutes and seconds are not zero-padded.
        if ( 0 == gregCal.get(Calendar.AM_PM) )
        {
            outString += "AM (GMT)";
        }
        else
        {
            outString += "PM (GMT)";
        }
        
        return outString;
    }
    
    /**
     * Formats only the UTC time of day as HH:mm:ss, or HH:mm:ss.SSS when bIncludeMs is set. The
     * date is dropped.
     */
    @SuppressWarnings("deprecation")
	public static String getUTCTimeString(long utcTime, boolean bIncludeMs)
    {
    	String outString;
    	
    	Date date = new Date(utcTime);       
        
        GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
        gregCal.setTime(date);
        
        // Set TimeZone to UTC... 
        SimpleTimeZone tz = new SimpleTimeZone(0, "UTC");
        tz.setID("UTC");
        gregCal.setTimeZone(tz);
        
        // Print.. (H, M, S, MS)
        int nHour = gregCal.get(Calendar.HOUR_OF_DAY);
        int nMinute = gregCal.get(Calendar.MINUTE);
        int nSecond = gregCal.get(Calendar.SECOND);
        int nMs = gregCal.get(Calendar.MILLISECOND);
        
        if ( bIncludeMs )
        {
        	outString = String.format("%02d:%02d:%02d.%03d", nHour, nMinute, nSecond, nMs);
        }
        else
        {
        	outString = String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
        }
        
        return outString;
    }
    
    /**
     * Returns seconds since UTC midnight, keeping the milliseconds as a fraction. Example:
     * 3,723,456 ms past midnight gives 3723.456.
     */
    @SuppressWarnings("deprecation")
	public static double roundUTCMsToTodaySeconds(long utcTime)
    {
    	double d = (double)(utcTime/1000);
    	Date date = new Date(utcTime);       
    	
    	GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
    	gregCal.setTime(date);
    	
    	// Set TimeZone to UTC... 
    	SimpleTimeZone tz = new SimpleTimeZone(0, "UTC");
    	tz.setID("UTC");
    	gregCal.setTimeZone(tz);
    	
    	// Read.. (H, M, S, MS)
    	int nHour = gregCal.get(Calendar.HOUR_OF_DAY);
    	int nMinute = gregCal.get(Calendar.MINUTE);
    	int nSecond = gregCal.get(Calendar.SECOND);
    	int nMs = gregCal.get(Calendar.MILLISECOND);
    	
    	return nHour*60*60 + nMinute*60 + nSecond + (double)nMs/1e3;
    }
}
