/*
 * Draws a compass that turns with the device heading, with satellites placed by azimuth and
 * elevation, plus position and dilution-of-precision text around it. A location-session listener
 * keeps the latest satellite report, position fix and DOP values, and an orientation-sensor
 * listener keeps the device azimuth; both call invalidate() to repaint. Once a valid fix has
 * arrived, the sensor listener switches the azimuth to true north using the geomagnetic
 * declination at that fix. onLayout must run before onDraw, because it sets the world-to-screen
 * mapping and the compass centre that every draw step uses. Sensor listening is tied to visibility
 * and detach, and location events begin only after setLocStandardSession is called.
 */
package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graph.Graph;
import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SVInfo;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class CompassPlot extends View
{
   protected static final String TAG = CompassPlot.class.getSimpleName();

   /**
    * Sizes here are world units: the face is a 2000 by 2000 square centred on the origin with
    * radius 1000, and each draw step scales these sizes to pixels with getWorldToScreenScaleY().
    */
   private static final float COMPASS_WIDTH = 2000;
   private static final float COMPASS_HEIGHT = 2000;
   private static final float COMPASS_RADIUS = 1000;

   private static final float COMPASS_PANEL_TOP_PADDING = 140;
   private static final float COMPASS_PANEL_BOTTOM_PADDING = 20;
   private static final float COMPASS_PANEL_SIDE_PADDING = 20;

   private static final float COMPASS_DIAL_AZIMUTH_TICK_LEN = 50;

   private static final float COMPASS_DIAL_CENTER_FACE_RADIUS = 102;
   private static final float COMPASS_DIAL_CENTER_FACE_BORDER_WIDTH = 2;

   private static final float COMPASS_DIAL_INNER_FACE_RADIUS = 835;
   private static final float COMPASS_DIAL_INNER_FACE_BORDER_WIDTH = 2;

   /**
    * 835 - 2 = 833 world units: the radius where dial ticks end and where a satellite at 0 degrees
    * elevation is placed.
    */
   private static final float COMPASS_DIAL_INNER_FACE_RADIUS_MINUS_BORDER =
      COMPASS_DIAL_INNER_FACE_RADIUS - COMPASS_DIAL_INNER_FACE_BORDER_WIDTH;

   private static final float COMPASS_BORDER_WIDTH = 10;

   private static final int COMPASS_BORDER_COLOR = 0xffffb90f;

   private static final float COMPASS_DIAL_TEXT_HEIGHT = 100;
   private static final float COMPASS_DIAL_TEXT_TOP_PADDING = 5;
   private static final float COMPASS_DIAL_TEXT_BOTTOM_PADDING = 50;
   private static final int COMPASS_DIAL_TEXT_COLOR = 0xffffffff;

   private static final int COMPASS_PLATE_COLOR = 0xff000000;

   private static final float SATELLITE_DOT_RADIUS = 20;
   private static final float SATELLITE_DOT_MAX_RADIUS = 50;
   private static final int SATELLITE_DOT_COLOR = 0xff00ff00;
   private static final float SATELLITE_TEXT_LABEL_MARGIN = 25;

   private static final float TEXT_INFO_SIZE = 100;
   private static final float TEXT_INFO_LABEL_SIZE = 90;
   private static final float TEXT_INFO_ROW_HEIGHT = 220;
   /**
    * Row positions in world units: the top row is 1000 + 110 = 1110, and the second row is -1000 -
    * 20 = -1020, which is also the bottom edge of compassRect.
    */
   private static final float TEXT_INFO_TOP_ROW_Y = COMPASS_HEIGHT / 2 + (TEXT_INFO_ROW_HEIGHT / 2);
   private static final float TEXT_INFO_SECOND_ROW_Y = -COMPASS_WIDTH / 2 - COMPASS_PANEL_BOTTOM_PADDING;
   private static final float TEXT_INFO_LABEL_MARGIN = 30;
   private static final int TEXT_INFO_COLOR = 0xffffffff;
   private static final int TEXT_INFO_LABEL_COLOR = 0xff98fb98;

   private static final int COLOR_LIGHT_STEEL_BLUE     = 0xff545454;
   private static final int COLOR_GRAY25               = 0xff404040;
   private static final int COLOR_GREY93               = 0xffededed;   // this is 93%
   private static final int COLOR_PALE_GREEN           = 0xff98fb98;
   private static final int COLOR_DARK_GOLDEN_ROD1     = 0xffffb90f;

   protected CoordinateMapper compassMapper;
   protected Graph compassPanel;
   protected SensorManager sensorMgr;
   protected Sensor magnetic;
   protected Sensor orientationSenor;
   protected float deviceAzimuth = 0;
   protected boolean deviceAzimuthIsTrueNorth = false;
   /**
    * Sentinel value, read only after deviceAzimuthIsTrueNorth becomes true and a real declination
    * has been stored.
    */
   protected float magDeclination = Float.MAX_VALUE;

   /**
    * NaN means no report with valid DOP has arrived yet, and the DOP text fields skip drawing.
    */
   protected float lastPositionDOP = Float.NaN;
   protected float lastHorizontalDOP = Float.NaN;
   protected float lastVerticalDOP = Float.NaN;

   protected RectF compassRect = new RectF();
   protected RectF screenRect = new RectF();
   protected RectF compassScreenRect = new RectF();
   protected Point compassScreenCenterPt = new Point();

   /**
    * Scratch world coordinate shared by onLayout and drawDegreeDial; the draw methods below also
    * reuse beginPoint and endPoint as scratch points.
    */
   float[] coords = new float[2];
   protected Point beginPoint = new Point();
   protected Point endPoint = new Point();
   protected PointF beginPointF = new PointF();
   protected PointF endPointF = new PointF();

   protected Paint paint = new Paint();
   protected Paint degreeDialPaint = new Paint();
   /**
    * Prints up to six decimals with no trailing zeros, so 1.5 prints as "1.5" and 2.0 prints as
    * "2".
    */
   protected DecimalFormat decimalFormat = new DecimalFormat("#.######");

   protected SessionDBMgr sessionDBMgr;

   protected LocStandardSession locStandardSession;
   protected ParsedPositionLocEvent parsedPositionLocEvent;
   protected SatelliteReportEvent satelliteReportEvent;
   protected CompassPlot.LocSessionListenerImpl locSessionListenerImpl;
   /**
    * Holds the session-to-listener link that setLocStandardSession replaces on each call.
    */
   private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

   /**
    * Receives session events on the looper given at construction. It writes the fields that onDraw
    * reads, then repaints.
    */
   class LocSessionListenerImpl extends LocSessionListener
   {
      public LocSessionListenerImpl(Looper myLooper)
      {
         super(myLooper);
      }

      @Override
      public void onLocEvent(LocEvent locEvent)
      {
         // type 2: satellite report
         if (locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT)
         {
            // Satellite reports are stored only while the view is shown, so a hidden view keeps
            // the last report it saw.
            if (isShown())
            {
               satelliteReportEvent = (SatelliteReportEvent) locEvent;

               // DOP values are replaced only by a report that has valid DOP, so a report without
               // it leaves the earlier values on screen.
               if (satelliteReportEvent.isValidPositionDop())
               {
                  lastPositionDOP = satelliteReportEvent.getPosition_dop();
                  lastHorizontalDOP = satelliteReportEvent.getHorizontal_dop();
                  lastVerticalDOP = satelliteReportEvent.getVertical_dop();
               }

               invalidate();
            }
         }
         // type 1: parsed position report
         else if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT)
         {
            // Positions are stored even while hidden, because the sensor listener needs a fix to
            // compute the declination.
            parsedPositionLocEvent = (ParsedPositionLocEvent) locEvent;
         }
      }
   }

   /**
    * Turns orientation-sensor readings into the device azimuth in degrees that rotates the dial.
    * values[0] of an orientation reading is the heading from magnetic north.
    */
   final SensorEventListener magnetlistener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
         boolean forceAzimuthUpdate = false;

         // check if we need to compute the magnetic declination and thereby the true north heading
         if (!deviceAzimuthIsTrueNorth && parsedPositionLocEvent != null && parsedPositionLocEvent.isValidLatitude()) {
            // compute the magnetic declination at the current position
            final Date date = new Date();

            // Declination from the geomagnetic model at the fix's latitude, longitude and
            // ellipsoid altitude at the current time. It is computed once, because the flag set
            // below stops this branch from running again.
            GeomagneticField geomagneticField = new GeomagneticField(
                                                  (float) parsedPositionLocEvent.getLatitude(),
                                                  (float) parsedPositionLocEvent.getLongitude(),
                                                  (float) parsedPositionLocEvent.getAltitude_wrt_ellipsoid(),
                                                  date.getTime());

            magDeclination = geomagneticField.getDeclination();
            deviceAzimuthIsTrueNorth = true;
            // Forces the next step to run even when the raw reading equals the stored azimuth, so
            // the correction takes effect at once.
            forceAzimuthUpdate = true;
            invalidate();
         }

         if (forceAzimuthUpdate || event.values[0] != deviceAzimuth) {
            deviceAzimuth = event.values[0];

            if (deviceAzimuthIsTrueNorth)
            {
               // Magnetic to true heading, for example a reading of 350 with declination 15 gives
               // 5.
               deviceAzimuth = addDegrees(deviceAzimuth, magDeclination);
            }

            if (isShown()) {
               invalidate();
            }
         }
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {}
   };

   public CompassPlot(Context context)
   {
      super(context);
      initiate();
   }

   public CompassPlot(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      initiate();
   }

   /**
    * Called by both constructors. The panel's axis renderers are removed, so the panel is used
    * only for its coordinate mapper and text drawing.
    */
   protected void initiate()
   {
      compassPanel = new Graph();
      compassMapper = compassPanel.getMapper();
      compassPanel.setScaleType(CoordinateMapper.SCALE_CENTER);

      // Remove the axis renderers.
      compassPanel.setxAxisRenderer(null);
      compassPanel.setyAxisRenderer(null);

      initSensor();
   }

   protected void initSensor()
   {
      // When no magnetic-field sensor exists, sensorMgr is cleared, and the visibility and detach
      // handlers then skip listener registration altogether.
      sensorMgr = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
      orientationSenor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      magnetic = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

      if (magnetic == null)
      {
         Log.e(TAG, "Sensor.TYPE_MAGNETIC_FIELD is not avaliable!");
         sensorMgr = null;
      }
   }

   /**
    * Builds the world rectangle and the screen rectangle the panel maps between, then stores where
    * world origin (0,0) lands on screen as the compass centre.
    */
   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom)
   {
      super.onLayout(changed, left, top, right, bottom);

      // Set coordinate system in world coordinates.

      screenRect.left = 0;
      screenRect.right = right - left;
      screenRect.top = 0;
      screenRect.bottom = bottom - top;

      // World bounds are top 1140, bottom -1020 and left and right -1020 and 1020, so they leave
      // room for the text rows and the north tick outside the dial.
      compassRect.bottom = TEXT_INFO_SECOND_ROW_Y;
      compassRect.top = COMPASS_HEIGHT / 2 + COMPASS_PANEL_TOP_PADDING;
      compassRect.left = -COMPASS_WIDTH / 2 - COMPASS_PANEL_SIDE_PADDING;
      compassRect.right = COMPASS_WIDTH / 2 + COMPASS_PANEL_SIDE_PADDING;

      // Set screen rectangle.
      if (screenRect.bottom > screenRect.right)
      {
         compassScreenRect.left = 0;
         compassScreenRect.top = 0;
         compassScreenRect.right = screenRect.right;
         // Portrait case: the height is width times 1140/1020, for example a width of 1080 px
         // gives a height of about 1207 px.
         compassScreenRect.bottom = (compassRect.top / compassRect.right) * screenRect.width();
      }
      else
      {
         // The height is the limiting dimension.
         compassScreenRect.left = 0;
         compassScreenRect.top = 0;
         // The ratio is 1, so the mapped area is as wide as the view is tall.
         compassScreenRect.right = (compassRect.right / compassRect.right) * screenRect.height();
         compassScreenRect.bottom = screenRect.bottom;
      }

      if (compassPanel != null)
      {
         compassPanel.setGraphRect(compassRect);
         compassPanel.setScreenRect(compassScreenRect);

         // determine the screen coordinate of the center point of the compass.
         coords[0] = 0;
         coords[1] = 0;
         // Before the first layout this point stays at (0,0), so drawing done before then is
         // centred at the view's corner.
         compassPanel.getMapper().worldToScreen(coords, compassScreenCenterPt);
      }
   }

   @Override
   protected void onWindowVisibilityChanged(int visibility)
   {
      super.onWindowVisibilityChanged(visibility);
      // Passes the view's own visibility when the window becomes visible, and the window's value
      // otherwise, so sensor registration follows whichever of the two is hidden.
      onVisibilityChanged(this, visibility == VISIBLE ? getVisibility() : visibility);
   }

   @Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();
      if (sensorMgr != null)
      {
         // Stops sensor callbacks once the view leaves the window, even if no visibility change
         // came first.
         sensorMgr.unregisterListener(magnetlistener);
      }
   }

   @Override
   protected void onVisibilityChanged(View changedView, int visibility)
   {
      // The listener is registered only when both the view and its window are visible, and is
      // unregistered in every other case.
      if (visibility == VISIBLE && getWindowVisibility() == VISIBLE)
      {
         if (sensorMgr != null)
         {
            sensorMgr.registerListener(magnetlistener, orientationSenor, SensorManager.SENSOR_DELAY_NORMAL);
         }
      }
      else
      {
         if (sensorMgr != null)
         {
            sensorMgr.unregisterListener(magnetlistener);
         }
      }
   }

   public void setSessionDBMgr(SessionDBMgr sessionDBMgr)
   {
      this.sessionDBMgr = sessionDBMgr;
   }

   /**
    * The order of steps sets the layering: plate first, then dial, borders, elevation rings,
    * satellites and text on top. Some steps use paint state left by earlier ones.
    */
   @Override
   public void onDraw(Canvas canvas)
   {
      paint.setAntiAlias(true);
      paint.setStrokeWidth(1.0f);
      paint.setStyle(Style.FILL);
      paint.setColor(COMPASS_PLATE_COLOR);

      // The black plate fills the full radius of 1000 world units.
      canvas.drawCircle(compassScreenCenterPt.x,
                        compassScreenCenterPt.y,
                        (COMPASS_RADIUS * compassMapper.getWorldToScreenScaleY()),
                        paint);

      drawDegreeDial(canvas);
      drawInnerBorder(canvas);
      drawOuterBorder(canvas);
      drawElevationLines(canvas);
      drawSatellites(canvas);
      drawTextInfoFields(canvas);
   }

   /**
    * Draws the 30 and 60 degree elevation rings, each with its number at the bottom of the ring.
    * The rings use the stroke style that drawOuterBorder leaves on paint, and the label size set
    * in drawDegreeDial.
    */
   protected void drawElevationLines(Canvas canvas)
   {
      final float ELEVATION_LABEL_RADIUS_PIXELS = COMPASS_DIAL_INNER_FACE_RADIUS_MINUS_BORDER * compassMapper.getWorldToScreenScaleY();
      float yTextStart = compassScreenCenterPt.y + ELEVATION_LABEL_RADIUS_PIXELS;

      paint.setColor(Color.LTGRAY);
      paint.setStrokeWidth(1.0f);

      degreeDialPaint.setColor(COMPASS_DIAL_TEXT_COLOR);
      degreeDialPaint.setTypeface(Typeface.DEFAULT);
      degreeDialPaint.setTextAlign(Align.CENTER);
      degreeDialPaint.setColor(COMPASS_DIAL_TEXT_COLOR);

      // The loop runs for 30 and 60 only: 90 is the centre point and 0 is the inner border.
      for (int elevation = 30; elevation < 90; elevation += 30)
      {
         float radius = getElevationRadiusPixels(elevation);
         canvas.drawCircle(compassScreenCenterPt.x, compassScreenCenterPt.y, radius, paint);
         // yTextStart minus (labelRadius - radius) reduces to centre.y + radius, so each label
         // sits where its ring crosses straight below the centre.
         canvas.drawText(Integer.toString(elevation), compassScreenCenterPt.x, yTextStart - (ELEVATION_LABEL_RADIUS_PIXELS - radius), degreeDialPaint);
      }
   }

   /**
    * Builds one vertical tick from radius 102 to 833, then turns the canvas 10 degrees around the
    * centre for each step. This redraws that same tick and its label at each heading.
    */
   protected void drawDegreeDial(Canvas canvas)
   {
      final float TEXT_SIZE = COMPASS_DIAL_TEXT_HEIGHT * compassMapper.getWorldToScreenScaleY();
      degreeDialPaint.setTextSize(TEXT_SIZE);
      degreeDialPaint.setTextAlign(Align.CENTER);
      degreeDialPaint.setColor(COMPASS_DIAL_TEXT_COLOR);

      // set color of general azimuth tick marks.
      paint.setColor(Color.GRAY);

      coords[0] = 0;
      coords[1] = COMPASS_DIAL_CENTER_FACE_RADIUS;
      compassMapper.worldToScreen(coords, beginPoint);

      coords[0] = 0;
      coords[1] = COMPASS_DIAL_INNER_FACE_RADIUS_MINUS_BORDER;
      compassMapper.worldToScreen(coords, endPoint);

      // Distance in pixels from the centre to the baseline of the dial letters, 885 world units,
      // just outside the inner border.
      float bottomOfTextY = compassMapper.getWorldToScreenScaleY() * (COMPASS_DIAL_INNER_FACE_RADIUS + COMPASS_DIAL_TEXT_BOTTOM_PADDING);

      canvas.save();
      // rotate the compass dial. deviceAzimuth is the direction of the device, rotate the dial the opposite direction
      canvas.rotate(-deviceAzimuth, compassScreenCenterPt.x, compassScreenCenterPt.y);

      for (int azimuth = 0; azimuth < 360; azimuth += 10)
      {
         if (azimuth == 0)
         {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(3.0f);
            canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x, endPoint.y, paint);
            degreeDialPaint.setColor(Color.RED);
            degreeDialPaint.setTypeface(Typeface.DEFAULT_BOLD);

            String text = deviceAzimuthIsTrueNorth ? "N" : "mag N";
            canvas.drawText(text, endPoint.x, compassScreenCenterPt.y - bottomOfTextY, degreeDialPaint);
         }
         else if (azimuth == 90 || azimuth == 180 || azimuth == 270)
         {
            paint.setColor(COMPASS_BORDER_COLOR);
            paint.setStrokeWidth(3.0f);
            canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x, endPoint.y, paint);
            degreeDialPaint.setColor(COMPASS_BORDER_COLOR);
            degreeDialPaint.setTypeface(Typeface.DEFAULT_BOLD);

            if (azimuth == 90)
            {
               canvas.drawText("E",
                               endPoint.x,
                               compassScreenCenterPt.y - bottomOfTextY,
                               degreeDialPaint);
            }
            else if (azimuth == 180)
            {
               canvas.drawText("S",
                               endPoint.x,
                               compassScreenCenterPt.y - bottomOfTextY,
                               degreeDialPaint);
            }
            else if (azimuth == 270)
            {
               canvas.drawText("W",
                               endPoint.x,
                               compassScreenCenterPt.y - bottomOfTextY,
                               degreeDialPaint);
            }
         }
         else
         {
            // Only multiples of 20 other than the cardinals get a tick and a number, so 10, 30, 50
            // and the other odd tens are left blank.
            if (azimuth % 20 == 0)
            {
               // Draw the azimuth label
               paint.setColor(Color.LTGRAY);
               paint.setStrokeWidth(1.0f);
               canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x, endPoint.y, paint);
               degreeDialPaint.setColor(Color.WHITE);
               degreeDialPaint.setTypeface(Typeface.DEFAULT);
               canvas.drawText(Integer.toString(azimuth),
                               endPoint.x,
                               compassScreenCenterPt.y - bottomOfTextY,
                               degreeDialPaint);
            }
         }

         // Rotate the coordinate system around the center of the face by 10 degrees.
         canvas.rotate(10, compassScreenCenterPt.x, compassScreenCenterPt.y);
      }

      // After 36 turns of 10 the canvas has turned a net -deviceAzimuth; restore undoes that so
      // later steps draw without rotation.
      canvas.restore();
   }

   /**
    * The 2-unit ring at radius 833 marks the edge of the sky area, where elevation 0 lies.
    */
   protected void drawInnerBorder(Canvas canvas)
   {
      final float RADIUS = COMPASS_DIAL_INNER_FACE_RADIUS_MINUS_BORDER;

      paint.setStyle(Style.STROKE);
      paint.setStrokeWidth(COMPASS_DIAL_INNER_FACE_BORDER_WIDTH * compassMapper.getWorldToScreenScaleY());
      paint.setColor(COMPASS_BORDER_COLOR);

      canvas.drawCircle(compassScreenCenterPt.x, compassScreenCenterPt.y, RADIUS * compassMapper.getWorldToScreenScaleY(), paint);
   }

   /**
    * Draws the gold rim, plus a fixed tick at the top that marks the device heading and does not
    * turn with the dial.
    */
   protected void drawOuterBorder(Canvas canvas)
   {
      final float SHORT_TICK_LEN = COMPASS_DIAL_AZIMUTH_TICK_LEN * compassMapper.getWorldToScreenScaleY();
      // Stroke is centred on the path, so a radius of 1000 - 5 keeps the 10-unit border inside the
      // plate edge.
      final float OUTER_RADIUS = (COMPASS_RADIUS - (COMPASS_BORDER_WIDTH / 2)) * compassMapper.getWorldToScreenScaleY();

      paint.setStyle(Style.STROKE);
      paint.setStrokeWidth(COMPASS_BORDER_WIDTH * compassMapper.getWorldToScreenScaleY());
      paint.setColor(COMPASS_BORDER_COLOR);

      canvas.drawCircle(compassScreenCenterPt.x, compassScreenCenterPt.y, OUTER_RADIUS, paint);

      canvas.drawLine(compassScreenCenterPt.x,
                      compassScreenCenterPt.y - OUTER_RADIUS,
                      compassScreenCenterPt.x,
                      compassScreenCenterPt.y - OUTER_RADIUS - SHORT_TICK_LEN,
                      paint);
   }

   /**
    * Places each satellite in the latest report as a green dot whose size grows with SNR, with its
    * PRN written beside it.
    */
   protected void drawSatellites(Canvas canvas)
   {
      final boolean doTest = false;

      if (doTest)
      {
         paint.setColor(SATELLITE_DOT_COLOR);
         paint.setStrokeWidth(1.0f);
         paint.setTextAlign(Align.RIGHT);

         float elevation = 60;
         getSatellitePointOnCompass(320.0f, elevation, beginPoint);
         float dotRadiusPixels = SATELLITE_DOT_RADIUS * compassMapper.getWorldToScreenScaleY();
         canvas.drawCircle(beginPoint.x, beginPoint.y, dotRadiusPixels, paint);
      }
      else
      {
         // Returns with nothing drawn when there is no report or the report counts zero
         // satellites.
         if (satelliteReportEvent == null || satelliteReportEvent.getSv_count() == 0)
         {
            return;
         }

         ArrayList<SVInfo> svList = satelliteReportEvent.getSvList();

         paint.setTextAlign(Align.LEFT);
         paint.setStyle(Style.FILL);
         paint.setColor(SATELLITE_DOT_COLOR);
         paint.setStrokeWidth(1.0f);

         for (SVInfo svInfo: svList)
         {
            getSatellitePointOnCompass(svInfo.getAzimuth(), svInfo.getElevation(), beginPoint);
            // Radius goes linearly from 20 at SNR 0 to 50 at SNR 50, for example SNR 25 gives 35
            // world units.
            float dotRadius = (float) (SATELLITE_DOT_RADIUS + ((SATELLITE_DOT_MAX_RADIUS - SATELLITE_DOT_RADIUS) * (svInfo.getSnr() / 50.0)));
            float dotRadiusPixels = dotRadius * compassMapper.getWorldToScreenScaleY();
            paint.setStyle(Style.FILL);
            canvas.drawCircle(beginPoint.x, beginPoint.y, dotRadiusPixels, paint);
            beginPoint.x = (int) (beginPoint.x + (dotRadiusPixels + (SATELLITE_TEXT_LABEL_MARGIN * compassMapper.getWorldToScreenScaleY())));
            // Label sits one dot radius below the dot centre and starts past its right edge plus a
            // 25-unit margin, with text three dot radii tall.
            beginPoint.y = (int) (beginPoint.y + (((dotRadiusPixels * 2.0) / 2.0)));
            paint.setTextSize(dotRadiusPixels * 3);
            // Keeps the low 16 bits, so the number shown is between 0 and 65535.
            int prn = (svInfo.getPrn() & 0xffff);
            canvas.drawText(Integer.toString(prn), beginPoint.x, beginPoint.y, paint);
         }

         // Left as stroke so the next frame's ring drawing finds stroke style even when this
         // method returns early.
         paint.setStyle(Style.STROKE);
      }
   }

   /**
    * Draws the heading above the dial, a row of DOP values above it and a row of position values
    * below it. Each field draws nothing until its data exists.
    */
   protected void drawTextInfoFields(Canvas canvas)
   {
      // Draw the azimuth, latitude, longitude, horizontal uncertainty, position, vertical,
      // and horizontal dilution of precision in the text info field.

      // Draw the azimuth at the top (center) of the compass.
      drawAzimuthInfoField(canvas);

      drawLatitudeInfoField(canvas);

      drawLongitudeInfoField(canvas);

      drawUncertaintyInfoField(canvas);

      drawDOPInfoField(canvas);

      drawVertHorizDOPInfoField(canvas);
   }

   /**
    * Heading is drawn 1070 world units above the centre, just past the top tick that ends at 1050.
    * It is truncated to whole degrees, so 359.7 shows as 359.
    */
   protected void drawAzimuthInfoField(Canvas canvas)
   {
      final float xPos = compassScreenCenterPt.x;
      final float yPos = compassScreenCenterPt.y - (COMPASS_RADIUS + COMPASS_DIAL_AZIMUTH_TICK_LEN + COMPASS_PANEL_BOTTOM_PADDING) * compassMapper.getWorldToScreenScaleY();

      paint.setStyle(Style.FILL);
      paint.setTextAlign(Align.CENTER);
      paint.setColor(TEXT_INFO_COLOR);
      paint.setTextSize(TEXT_INFO_SIZE * compassMapper.getWorldToScreenScaleY());
      canvas.drawText(Integer.toString((int) deviceAzimuth), xPos, yPos, paint);
   }

   /**
    * This field and the two after it use world x positions -650, 0 and 650 on the row at y -1020,
    * and go through the panel's mapper instead of the screen centre.
    */
   protected void drawLatitudeInfoField(Canvas canvas)
   {
      final float xPos = -650;
      final float yPos = TEXT_INFO_SECOND_ROW_Y;

      if (parsedPositionLocEvent != null)
      {
         final String text = decimalFormat.format(parsedPositionLocEvent.getLatitude());
         drawTextInfo(canvas, xPos, yPos, "Latitude", text);
      }
   }

   protected void drawLongitudeInfoField(Canvas canvas)
   {
      final float xPos = 0;
      final float yPos = TEXT_INFO_SECOND_ROW_Y;

      if (parsedPositionLocEvent != null)
      {
         final String text = decimalFormat.format(parsedPositionLocEvent.getLongitude());
         drawTextInfo(canvas, xPos, yPos, "Longitude", text);
      }
   }

   protected void drawUncertaintyInfoField(Canvas canvas)
   {
      final float xPos = 650;
      final float yPos = TEXT_INFO_SECOND_ROW_Y;

      // Horizontal uncertainty is shown only when the fix marks it valid, in metres.
      if (parsedPositionLocEvent != null && parsedPositionLocEvent.isValidHor_unc_circular())
      {
         final String text = decimalFormat.format(parsedPositionLocEvent.getHor_unc_circular()) + " m";
         drawTextInfo(canvas, xPos, yPos, "Horiz Unc", text);
      }
   }

   // this method draws the position DOP
   protected void drawDOPInfoField(Canvas canvas)
   {
      final float xPos = -700;
      final float yPos = TEXT_INFO_TOP_ROW_Y;

      // Shown only after some report has carried valid DOP.
      if (!Float.isNaN(lastPositionDOP))
      {
         final String text = decimalFormat.format(lastPositionDOP);
         drawTextInfo(canvas, xPos, yPos, "Pos DOP", text);
      }
   }

   // this method draws the vertical and horizontal DOP values
   protected void drawVertHorizDOPInfoField(Canvas canvas)
   {
      final float xPos = 700;
      final float yPos = TEXT_INFO_TOP_ROW_Y;
      // Builds "H / V" text. With horizontal missing it becomes " / V", and when both are missing
      // it stays empty and nothing is drawn.
      String text = "";

      if (satelliteReportEvent != null)
      {
         if (!Float.isNaN(lastHorizontalDOP))
         {
            text = decimalFormat.format(lastHorizontalDOP);
         }

         if (!Float.isNaN(lastVerticalDOP))
         {
            text += " / " + decimalFormat.format(lastVerticalDOP);
         }

         if (text.length() > 0)
         {
            drawTextInfo(canvas, xPos, yPos, "Hor/Vert DOP", text);
         }
      }
   }

   /**
    * Coordinates and text sizes are world units handed to the panel. The value goes 220 units
    * below yWorld and its label 130 units above the value, for example on the top row at 890 and
    * 1020.
    */
   protected void drawTextInfo(Canvas canvas, float xWorld, float yWorld, String label, String dataText)
   {

      // Uses the panel's own paint, so each colour is set on it just before each drawText.
      final Paint paint = compassPanel.getPaint();
      paint.setTextAlign(Align.CENTER);

      // Draw the data.

      float textY = yWorld - TEXT_INFO_ROW_HEIGHT;
      float labelY = textY + (TEXT_INFO_SIZE + TEXT_INFO_LABEL_MARGIN);

      paint.setColor(TEXT_INFO_COLOR);
      compassPanel.drawText(canvas, xWorld, textY, TEXT_INFO_SIZE, dataText);

      // Draw the label.
      paint.setColor(TEXT_INFO_LABEL_COLOR);
      compassPanel.drawText(canvas, xWorld, labelY, TEXT_INFO_LABEL_SIZE, label);
   }

   protected float getDrawTextInfoHeight()
   {
      // Height in world units of one text row, used above as the offset from a row's y to its
      // value.
      return TEXT_INFO_ROW_HEIGHT;
   }

   // Compass calculation utilities.

   protected static float addDegrees(float degree1, float degree2)
   {
      // Adds two headings and wraps once into 0 to 360: 350 + 20 gives 10 and 5 - 20 gives 345.
      // Only sums between -360 and 720 end up in that range.
      float retDegree = degree1 + degree2;
      if (retDegree >= 360)
      {
         retDegree -= 360;
      }
      else if (retDegree < 0)
      {
         retDegree += 360;
      }
      return retDegree;
   }

   protected float getElevationRadiusPixels(float elevation)
   {
      // Maps elevation linearly to distance from the centre: 90 gives 0, 0 gives 833 world units,
      // 30 gives about 555 and 60 about 278, then scales to pixels.
      return ((90.0f - elevation) / 90.0f) * COMPASS_DIAL_INNER_FACE_RADIUS_MINUS_BORDER * compassMapper.getWorldToScreenScaleY();
   }

   /**
    * Writes the screen position of a sky point into satellitePoint, relative to where the device
    * faces.
    */
   protected void getSatellitePointOnCompass(float azimuth, float elevation, Point satellitePoint)
   {
      float pixelRadius = getElevationRadiusPixels(elevation);
      float azimuthAdjusted = addDegrees(azimuth, -deviceAzimuth);
      // Sine gives the east offset and cosine the north offset. Screen y grows downward, so north
      // is subtracted: azimuth 90 with the device facing 0 lands r pixels right of the centre.
      satellitePoint.x = (int) (((float) compassScreenCenterPt.x) + (float) (pixelRadius * Math.sin(Math.toRadians(azimuthAdjusted))));
      satellitePoint.y = (int) (((float) compassScreenCenterPt.y) - (float) (pixelRadius * Math.cos(Math.toRadians(azimuthAdjusted))));
   }

   /**
    * Event callbacks are tied to the calling thread's looper, and Looper.myLooper() returns null
    * on a thread without one.
    */
   public void setLocStandardSession(LocStandardSession locStandardSession)
   {
      this.locStandardSession = locStandardSession;

      // Each call replaces the previously registered listener with a new one.
      locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
      sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
   }

}
