package com.qualcomm.qct.locapi;

/**
 * The calendar time of a position report, as the engine gives it (see
 * ParsedPositionLocEvent.getTimestamp_calendar()).
 */
public class CalendarTime
{
}
