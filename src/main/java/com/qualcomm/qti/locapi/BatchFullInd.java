/*
 * Event object for the batch-full report. It carries the batch size together with an optional
 * buffer id and an optional accumulated distance, and each optional value has a validity flag.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocEvent;

public class BatchFullInd extends LocEvent {
	protected int batchSize;

	protected int bufferId;
	/**
	 * The id is meaningful only when this flag is true; the setters do not link the two, so
	 * callers must set both.
	 */
	protected boolean bufferIdValid;

    protected int accumDis;
    /**
     * Paired with accumDis in the same way as bufferIdValid with bufferId.
     */
    protected boolean accumDisValid;

	public BatchFullInd() {
		super(EVENT_BATCH_FULL_REPORT);
	}

	public int getBatchSize() {
		return batchSize;
	}
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public boolean IsBufferIDValid()
	{
		return bufferIdValid;
	}

	public void SetBufferIDValid( boolean bValid )
	{
		bufferIdValid = bValid;
	}

	public int GetBufferID()
	{
		return bufferId;
	}

	public void SetBufferID( int id)
	{
		bufferId = id;
	}

	public boolean IsAccumDisValid()
	{
		return accumDisValid;
	}

	public void SetAccumDisValid( boolean bValid )
	{
		accumDisValid = bValid;
	}

	public int GetAccumDis()
	{
		return accumDis;
	}

	public void SetAccumDis( int id)
	{
		accumDis = id;
	}

}
