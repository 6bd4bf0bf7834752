/*
 * Stand-in for the vendor's map bridge (com.qualcomm.qmapbridge), which can't be had:
 * coordinate helpers of the map views.
 */
package com.qualcomm.qmapbridge;

public class MapHelper {
    private static final double EARTH_RADIUS_M = 6371008.8;

    double north = 90, south = -90, east = 180, west = -180;

    /** Micro-degrees to degrees. */
    public static double microToDegress(int micro) {
        return micro / 1e6;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Whether the point lies in the area that the view shows. */
    public boolean isInView(double lat, double lon) {
        return lat <= north && lat >= south && lon <= east && lon >= west;
    }
}
