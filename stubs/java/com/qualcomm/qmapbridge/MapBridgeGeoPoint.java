/*
 * Stand-in for the vendor's map bridge (com.qualcomm.qmapbridge), which can't be had:
 * a point in integer micro-degrees.
 */
package com.qualcomm.qmapbridge;

public class MapBridgeGeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public MapBridgeGeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
