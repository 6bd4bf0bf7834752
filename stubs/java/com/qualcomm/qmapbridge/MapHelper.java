/*
 * Stand-in for the vendor's map bridge (com.qualcomm.qmapbridge), which can't be had:
 * coordinate helpers of the map views. The map renderer is not rebuilt: a view shows a plain
 * linear projection around a centre, zoom z giving 360 / (256 * 2^z) degrees of latitude per
 * pixel (longitude widened by 1 / cos(centre latitude)); north/south/east/west are the edges of
 * what the view shows.
 */
package com.qualcomm.qmapbridge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

public class MapHelper {
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double METRES_PER_DEGREE = 111320.0;
    static final int MIN_ZOOM = 1, MAX_ZOOM = 21;

    double north = 90, south = -90, east = 180, west = -180;
    double centerLat, centerLon;
    int zoom = 15;
    int width, height;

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

    double latPerPixel() {
        return 360.0 / 256 / Math.pow(2, zoom);
    }

    double lonPerPixel() {
        return latPerPixel() / Math.max(0.01, Math.cos(Math.toRadians(centerLat)));
    }

    void setCenter(double lat, double lon) {
        centerLat = lat;
        centerLon = lon;
        updateExtent();
    }

    void setCenter(MapBridgeGeoPoint point) {
        setCenter(microToDegress(point.getLatitudeE6()), microToDegress(point.getLongitudeE6()));
    }

    void setZoom(int z) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
        updateExtent();
    }

    void setSize(int w, int h) {
        width = w;
        height = h;
        updateExtent();
    }

    void updateExtent() {
        north = centerLat + height / 2.0 * latPerPixel();
        south = centerLat - height / 2.0 * latPerPixel();
        east = centerLon + width / 2.0 * lonPerPixel();
        west = centerLon - width / 2.0 * lonPerPixel();
    }

    void toPixels(double lat, double lon, Point out) {
        out.x = (int) Math.round(width / 2.0 + (lon - centerLon) / lonPerPixel());
        out.y = (int) Math.round(height / 2.0 - (lat - centerLat) / latPerPixel());
    }

    MapBridgeGeoPoint fromPixels(int x, int y) {
        double lat = centerLat + (height / 2.0 - y) * latPerPixel();
        double lon = centerLon + (x - width / 2.0) * lonPerPixel();
        return new MapBridgeGeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    float metresToPixels(double metres) {
        return (float) (metres / METRES_PER_DEGREE / latPerPixel());
    }

    /** Centres on the box and takes the closest zoom that still shows all of it. */
    void zoomToFit(double minLat, double maxLat, double minLon, double maxLon) {
        centerLat = (minLat + maxLat) / 2;
        centerLon = (minLon + maxLon) / 2;
        if (width > 0 && height > 0) {
            zoom = MAX_ZOOM;
            while (zoom > MIN_ZOOM && ((maxLat - minLat) / latPerPixel() > height * 0.9
                    || (maxLon - minLon) / lonPerPixel() > width * 0.9)) {
                zoom--;
            }
        }
        updateExtent();
    }

    /**
     * Centres and zooms so that every position is in view, as a circle of its hor_unc_circular
     * (metres) where circles is set; false, with nothing changed, if there is no position.
     */
    boolean zoomToFit(List<MapViewPosition> positions, boolean circles) {
        if (positions.isEmpty()) {
            return false;
        }
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (MapViewPosition p : positions) {
            double r = circles ? p.hor_unc_circular / METRES_PER_DEGREE : 0;
            double rLon = r / Math.max(0.01, Math.cos(Math.toRadians(p.latitude)));
            minLat = Math.min(minLat, p.latitude - r);
            maxLat = Math.max(maxLat, p.latitude + r);
            minLon = Math.min(minLon, p.longitude - rLon);
            maxLon = Math.max(maxLon, p.longitude + rLon);
        }
        zoomToFit(minLat, maxLat, minLon, maxLon);
        return true;
    }

    /** The plain map background: light for the map, dark for the satellite view. */
    static void drawBackground(Canvas canvas, boolean satellite) {
        canvas.drawColor(satellite ? Color.rgb(40, 60, 40) : Color.rgb(240, 236, 226));
    }

    /** A scale bar of a round number of metres, bottom left. */
    void drawScale(Canvas canvas, Paint paint) {
        double metres = Math.pow(10, Math.floor(Math.log10(width / 4.0 / metresToPixels(1))));
        float len = metresToPixels(metres);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        canvas.drawLine(10, height - 10, 10 + len, height - 10, paint);
        paint.setTextSize(14);
        canvas.drawText(metres >= 1000 ? (int) (metres / 1000) + " km" : (int) metres + " m",
                10, height - 16, paint);
        paint.setStrokeWidth(1);
    }
}
