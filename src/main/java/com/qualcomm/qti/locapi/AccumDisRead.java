/*
 * Carries the accumulated distance and the batched position count for the LOC_API_2_READ_ACCUM_DIS
 * control call, and exposes them through plain accessors.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocIOControl;

public class AccumDisRead extends LocIOControl {
	protected int	nAccumDis;
	protected int 	nBatchedPosNum;

	public AccumDisRead(){
		super(LOC_API_2_READ_ACCUM_DIS);
	}

	public int getAccumDis() {
		return nAccumDis;
	}

	public void setAccumDis(int nAccumDis) {
		this.nAccumDis = nAccumDis;
	}

	public int getBatchedPosNum() {
		return nBatchedPosNum;
	}

	public void setBatchedPosNum(int nBatchedPos) {
		this.nBatchedPosNum = nBatchedPos;
	}

	/**
	 * Formats the two counters as "distance / count". For example, 120 and 4 give "120 / 4".
	 */
	@Override
	public String toString() {
		String inforString = String.format("%d / %d",
				this.nAccumDis, this.nBatchedPosNum);
		return inforString;
	}
}
