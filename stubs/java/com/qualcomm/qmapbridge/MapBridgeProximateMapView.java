/*
 * Stand-in for the vendor's proximity map view (com.qualcomm.qmapbridge); the map renderer is not
 * rebuilt. A plain View: on each draw it asks the subclass for the alerts and fixes
 * (UpdateMapPosList fills alarmArray and dciReportArray) and draws them around the map centre
 * with MapHelper's linear projection: alerts as circles of their radius (red while in proximity),
 * fixes as dots. Satellite, tracking (current location marker), scale and edit mode change what is
 * drawn.
 */
package com.qualcomm.qmapbridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

    private boolean satellite;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
        mapHelper.setSize(getWidth(), getHeight());
    }

    /** Empties alarmArray and dciReportArray; the subclass then adds what to draw. */
    protected void UpdateMapPosList() {
        alarmArray.clear();
        dciReportArray.clear();
    }

    public boolean IsScreenEditMode() {
        return bScreenEditMode;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public void controller_animateTo(MapBridgeGeoPoint point) {
        mapHelper.setCenter(point);
        invalidate();
    }

    public void mapHelper_updateScale() {
        mapHelper.setSize(getWidth(), getHeight());
    }

    public MapBridgeGeoPoint projection_fromPixels(int x, int y) {
        return mapHelper.fromPixels(x, y);
    }

    public void projection_toPixels(MapBridgeGeoPoint point, Point out) {
        mapHelper.toPixels(MapHelper.microToDegress(point.getLatitudeE6()),
                MapHelper.microToDegress(point.getLongitudeE6()), out);
    }

    /** Centres and zooms so that every alert circle and fix is in view. */
    public void overlay_zoomDataExtents() {
        UpdateMapPosList();
        ArrayList<MapViewPosition> all = new ArrayList<MapViewPosition>(alarmArray);
        all.addAll(dciReportArray);
        if (mapHelper.zoomToFit(all, true)) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mapHelper.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        UpdateMapPosList();
        MapHelper.drawBackground(canvas, satellite);
        Point pt = new Point();
        for (MapViewPosition a : alarmArray) {
            mapHelper.toPixels(a.latitude, a.longitude, pt);
            int color = a.sensor_data_usage_mask == 1 ? Color.RED : Color.BLUE;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(60);
            canvas.drawCircle(pt.x, pt.y, mapHelper.metresToPixels(a.hor_unc_circular), paint);
            paint.setAlpha(255);
            canvas.drawCircle(pt.x, pt.y, 3, paint);
        }
        for (MapViewPosition f : dciReportArray) {
            mapHelper.toPixels(f.latitude, f.longitude, pt);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(pt.x, pt.y, 4, paint);
            if (f.hor_unc_circular > 0) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(pt.x, pt.y, mapHelper.metresToPixels(f.hor_unc_circular), paint);
            }
        }
        if (trackLocation && currentLocation != null) {
            projection_toPixels(currentLocation, pt);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(pt.x, pt.y, 7, paint);
        }
        if (drawScale) {
            mapHelper.drawScale(canvas, paint);
        }
        if (bScreenEditMode) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            paint.setTextSize(16);
            canvas.drawText("Edit: " + (strEditingProximityName == null ? ""
                    : strEditingProximityName), 10, 20, paint);
        }
    }
}
