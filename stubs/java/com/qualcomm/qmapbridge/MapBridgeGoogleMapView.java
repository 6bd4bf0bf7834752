/*
 * Stand-in for the vendor's Google map view (com.qualcomm.qmapbridge); the map renderer is not
 * rebuilt. A plain View: on each draw it asks the subclass for the positions (UpdateMapPosList
 * fills posArray) and draws them as dots on a plain background around the map centre, with
 * MapHelper's linear projection. Satellite, zoom, uncertainty, velocity, position marker and
 * scale flags change what is drawn.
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

public class MapBridgeGoogleMapView extends View {
    protected boolean satelliteViewOn;
    protected int clearFixesIndex;
    protected ArrayList<MapViewPosition> posArray = new ArrayList<MapViewPosition>();
    protected boolean replaySubPointsSetByUser;
    protected int replayStartPointIndex;
    protected int replayStopPointIndex;
    protected MapHelper mapHelper = new MapHelper();
    protected boolean drawVelVector, drawUncHistory, drawHeadingPosMarker, drawScaleAndLegend;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapBridgeGoogleMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapBridgeGoogleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void mapInitiate() {
        mapHelper.setSize(getWidth(), getHeight());
    }

    /** Empties posArray; the subclass then adds the positions to draw. */
    protected void UpdateMapPosList() {
        posArray.clear();
    }

    public void setSatellite(boolean on) {
        satelliteViewOn = on;
        invalidate();
    }

    public void controller_animateTo(MapBridgeGeoPoint point) {
        mapHelper.setCenter(point);
        invalidate();
    }

    public void controller_setZoom(int zoom) {
        mapHelper.setZoom(zoom);
        invalidate();
    }

    public void mapHelper_updateScale() {
        mapHelper.setSize(getWidth(), getHeight());
    }

    public MapBridgeGeoPoint projection_fromPixels(int x, int y) {
        return mapHelper.fromPixels(x, y);
    }

    /** Centres and zooms so that every drawn position is in view. */
    public void overlay_zoomDataExtents() {
        UpdateMapPosList();
        if (mapHelper.zoomToFit(posArray, false)) {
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
        MapHelper.drawBackground(canvas, satelliteViewOn);
        Point pt = new Point();
        for (MapViewPosition p : posArray) {
            mapHelper.toPixels(p.latitude, p.longitude, pt);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(p.locBatchingFix ? p.locbatchingFixColor : Color.BLUE);
            canvas.drawCircle(pt.x, pt.y, 4, paint);
            if (drawUncHistory && p.hor_unc_circular > 0) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(pt.x, pt.y, mapHelper.metresToPixels(p.hor_unc_circular), paint);
            }
            if (drawVelVector && p.speed_horizontal > 0) {
                // the distance covered in 10 s
                drawHeadingLine(canvas, pt, p.heading,
                        mapHelper.metresToPixels(10 * p.speed_horizontal), Color.MAGENTA);
            }
        }
        if (drawHeadingPosMarker && !posArray.isEmpty()) {
            MapViewPosition last = posArray.get(posArray.size() - 1);
            mapHelper.toPixels(last.latitude, last.longitude, pt);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(pt.x, pt.y, 8, paint);
            drawHeadingLine(canvas, pt, last.heading, 30, Color.RED);
        }
        if (drawScaleAndLegend) {
            mapHelper.drawScale(canvas, paint);
            canvas.drawText("Fixes: " + posArray.size(), 10, 20, paint);
        }
    }

    private void drawHeadingLine(Canvas canvas, Point pt, float heading, float len, int color) {
        double rad = Math.toRadians(heading);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        canvas.drawLine(pt.x, pt.y, (float) (pt.x + len * Math.sin(rad)),
                (float) (pt.y - len * Math.cos(rad)), paint);
        paint.setStrokeWidth(1);
    }
}
