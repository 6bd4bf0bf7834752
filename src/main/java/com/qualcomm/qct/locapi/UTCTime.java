/*
 * Holds a UTC time in milliseconds and a tunc value, as a LocIOControl built with
 * OPERATION_UNDEFINED; both fields start at 0.
 */
package com.qualcomm.qct.locapi;

public class UTCTime extends LocIOControl {

    private long utcTimeMsec ;
    private int tunc ;

    public UTCTime() {
        super(OPERATION_UNDEFINED);
    }

    public long getUtcTimeMsec() {
        return utcTimeMsec;
    }

    public void setUtcTimeMsec(long utcTimeMsec) {
        this.utcTimeMsec = utcTimeMsec;
    }

    public int getTunc() {
        return tunc;
    }

    public void setTunc(int tunc) {
        this.tunc = tunc;
    }
}
