/*
 * Stand-in for the vendor's proximity map view (com.qualcomm.qmapbridge); the map renderer is not
 * rebuilt.
 */
package com.qualcomm.qmapbridge;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MapBridgeProximateMapView extends View {
    protected boolean bScreenEditMode;
    protected boolean trackLocation;
    protected boolean drawScale;
    protected String strEditingProximityName;
    protected MapBridgeGeoPoint longPressGeoPoint;
    protected MapBridgeGeoPoint currentLocation;
    protected ArrayList<MapViewPosition> alarmArray = new ArrayList<MapViewPosition>();
    protected ArrayList<MapViewPosition> dciReportArray = new ArrayList<MapViewPosition>();
    protected MapHelper mapHelper = new MapHelper();

    public MapBridgeProximateMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapBridgeProximateMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDump() {
        return MapBridgeMapActivity.isDump();
    }

    public void mapInitiate() {
    }

    protected void UpdateMapPosList() {
    }

    public boolean IsScreenEditMode() {
        return bScreenEditMode;
    }

    public void setSatellite(boolean on) {
    }

    public void controller_animateTo(MapBridgeGeoPoint point) {
    }

    public void mapHelper_updateScale() {
    }

    public MapBridgeGeoPoint projection_fromPixels(int x, int y) {
        return new MapBridgeGeoPoint(0, 0);
    }

    public void projection_toPixels(MapBridgeGeoPoint point, Point out) {
    }

    public void overlay_zoomDataExtents() {
    }
}
