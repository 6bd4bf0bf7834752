/*
 * Request object for the LOC_API_2_INJECT_TIMESYNC_DATA_REQ control, holding a reference count and
 * a received timer value, both as longs.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocIOControl;

public class InjectTimeSyncDataReq extends LocIOControl {
		private long refCount;
		private long recvQTimer;
	
		public InjectTimeSyncDataReq() {
			super(LOC_API_2_INJECT_TIMESYNC_DATA_REQ);
		}
		
		public long getRefCount() {
			return refCount;
		}
		
		public void setRefCount(long _refCount) {
			refCount = _refCount;
		}
		
		public long getRecvQTimer() {
			return recvQTimer;
		}
		
		public void setRecvQTimer(long _recvQTimer) {
			recvQTimer = _recvQTimer;
		}

}
