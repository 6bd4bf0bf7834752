/*
 * Request object for the LOC_API_2_REG_EVENTS_REQ control, holding a 64-bit mask of the events to
 * register.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocIOControl;

public class RegEventReq extends LocIOControl {
    private long eventMasks;

    public RegEventReq() {
        super(LOC_API_2_REG_EVENTS_REQ);
    }

    public long getEventMasks() {
        return eventMasks;
    }

    public void setEventMasks(long _eventMasks) {
        eventMasks = _eventMasks;
    }
}
