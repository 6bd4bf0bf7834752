/*
 * Stand-in for the vendor's map bridge (com.qualcomm.qmapbridge), which can't be had:
 * a Google Play location services request.
 */
package com.qualcomm.qmapbridge;

public class GplsBridgeLocationRequest {
    public int numUpdates = Integer.MAX_VALUE;
    public long nInterval;
    public long nFastestInterval;
    public int nPriority;
    public float fMinDistance;
    public long nExpirationDuration = Long.MAX_VALUE;
    public long nMaxWaitTime;
}
