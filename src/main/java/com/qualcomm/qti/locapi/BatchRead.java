/*
 * Request object for the LOC_API_2_READ_FROM_BATCH control. It holds the batch size, an optional
 * buffer id with its validity flag, and a flag asking for batching to stop.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocIOControl;

public class BatchRead extends LocIOControl {


	protected int batchSize;
	protected int bufferId;
	protected boolean bufferIdValid;
	/**
	 * Set and read only through the accessors below; nothing in this class acts on it.
	 */
	protected boolean bNeedStopBatching;
	
	public BatchRead() {
		super(LOC_API_2_READ_FROM_BATCH);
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
	
	public boolean IsNeedStopBatching()
	{
		return bNeedStopBatching;
	}
	
	public void SetNeedStopBatching( boolean bValid )
	{
		bNeedStopBatching = bValid;
	}
}
