/*
 * Stand-in for the vendor's Google map view (com.qualcomm.qmapbridge); the map renderer is not
 * rebuilt.
 */
package com.qualcomm.qmapbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MapBridgeGoogleMapView extends View {
    protected boolean satelliteViewOn;
    protected int clearFixesIndex;
    protected ArrayList<MapViewPosition> posArray = new ArrayList<MapViewPosition>();
    protected boolean replaySubPointsSetByUser;
    protected int replayStartPointIndex;
    protected int replayStopPointIndex;
    protected MapHelper mapHelper = new MapHelper();
    protected boolean drawVelVector, drawUncHistory, drawHeadingPosMarker, drawScaleAndLegend;

    public MapBridgeGoogleMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapBridgeGoogleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void mapInitiate() {
    }

    protected void UpdateMapPosList() {
    }

    public void setSatellite(boolean on) {
        satelliteViewOn = on;
    }

    public void controller_animateTo(MapBridgeGeoPoint point) {
    }

    public void controller_setZoom(int zoom) {
    }

    public void mapHelper_updateScale() {
    }

    public MapBridgeGeoPoint projection_fromPixels(int x, int y) {
        return new MapBridgeGeoPoint(0, 0);
    }

    public void overlay_zoomDataExtents() {
    }
}
