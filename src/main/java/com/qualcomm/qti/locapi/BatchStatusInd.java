/*
 * Event object for the batch status report, holding one status value.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocEvent;

public class BatchStatusInd extends LocEvent {

	/**
	 * These constants are long while the status field is an int, so comparing against them widens
	 * the status.
	 */
	public final static long EVENT_BATCH_STATUS_POS_UNAVAILABLE = 0x1L;
	public final static long EVENT_BATCH_STATUS_POS_AVAILABLE = 0x2L;

	int status;

	public BatchStatusInd() {
		super(EVENT_BATCH_STATUS_REPORT);
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
