package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.HorizError;
import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graph.DynamicGraphView;
import com.qualcomm.qct.dlt.utils.graph.Graph;
import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

import java.util.ArrayList;

/** \ingroup app
 * This class handles the bullseye graph of horizontal errors. */
public class BullseyePlot extends DynamicGraphView
{   
  /**
   * startIndex and numVisiblePoints are recomputed by updateData().
   */
  protected int startIndex = 1;
  protected int numVisiblePoints = 10;
  protected int maxXValue = 20;
  protected int maxYValue = 100;
  protected int minXRange = 10;

  protected int dotRadius = 3;
  /**
   * Half-width in meters of the square world extent, centred on zero error. It starts at 50 and
   * setMaxError() rounds it to multiples of 50.
   */
  protected int maxError = 50;
  protected int minError = 10;
  
  PointF wp1;
  PointF wp2;  
  Point errorPoint;
  Point rectPoint;
  Point textPoint;
  Point centerPoint;
  RectF rect;
    
  Paint textPaint;
  /**
   * Number of range rings drawn. Their radii are 80%, 60%, 40% and 20% of maxError.
   */
  static final int numEllipses = 4;
  String cepText = "";
  String numFixesText = "";
  String miscText = "";
  /**
   * -1 means no valid fix has been seen yet. Later invalid fixes keep the last valid value.
   */
  float lastAbsError = -1;
  float textHeight=0;
  
  /**
   * Scratch buffer reused by every mapper call, so drawing allocates no arrays.
   */
  float coords[] = new float[2];

  protected SessionDBMgr sessionDBMgr;
  protected LocStandardSession locStandardSession; 
  protected LocSessionListenerImpl locSessionListenerImpl;  
  private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

  protected Point lastPoint; 
  protected Paint paint ;
  protected Paint axesPaint = new Paint();
  protected Paint ellipsePaint = new Paint();

  public BullseyePlot (Context context, AttributeSet attrs)
  {
    super(context, attrs);
    onInitiateGraph ();
  } 

  class LocSessionListenerImpl extends LocSessionListener
  {
    public LocSessionListenerImpl(Looper looper)
    {
      super(looper);
    }

    public void onLocEvent(LocEvent locEvent)
    {
      // Only event type 1 triggers a redraw, and only while the view is visible.
      if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT && isShown())
      {          
        // redraw the plot with the new data
        invalidate();        
      }
    }
  }
  
  protected void setMaxError(int maxErr)
  {
    RectF graphRect = graph.getGraphRect();
    RectF graphDataExtent = graph.getGraphDataExtent();
	
    // Rounds up to the next multiple of 50. For example, 37 -> 87/50 = 1 -> 50, 50 -> 100/50 = 2
    // -> 100, and 0 -> 50. A non-negative input never yields less than 50.
    int tmp = (maxErr+50)/50; 
    tmp = tmp*50;  // round up to the next multiple of 50
    // Skipping an unchanged value avoids resetting the graph extent on every frame.
    if (maxError == tmp) return;
    maxError = tmp;
    
    if (maxError < minError)
      maxError = minError;
          
    // The extent is symmetric, so zero error stays at the centre of the plot.
    graphRect.top     = maxError;
    graphDataExtent.top  = maxError;
    graphRect.bottom     = -maxError;
    graphDataExtent.bottom  = -maxError;
    graphRect.right  = maxError;
    graphDataExtent.right   = maxError;
    graphRect.left   = -maxError;
    graphDataExtent.left  = -maxError;
  
    graph.setDataExtent(graphDataExtent);
    graph.setGraphRect(graphRect);    
  }   

  /**
   * Does initial one-time setup work: creates the graph and sets its
   * extent and padding.
   */
  protected void onInitiateGraph ()
  { 
    // Called from the constructor after the field initializers have run, so maxError is still its
    // initial 50 here.
    RectF graphRect = new RectF();
    RectF graphDataExtent = new RectF();
    Rect paddingRect = new Rect();
      
    wp1 = new PointF();
    wp2 = new PointF();    
    errorPoint = new Point();
    rectPoint = new Point();
    textPoint = new Point();
    centerPoint = new Point();        
    textPaint = new Paint();
    rect = new RectF();
    
    // initialize objects which are used
    graph = new Graph();
    graph.setScaleType(CoordinateMapper.SCALE_CENTER);
    graph.setxAxisRenderer(null); //TODO: implement x axis renderer.
    graph.setyAxisRenderer(null); //TODO: implement y axis renderer.
    paint = new Paint();
    
    // Initialize the graph extent (boundaries)    
    graphDataExtent.left   = -maxError;
    graphDataExtent.bottom = -maxError;
    graphDataExtent.top    = maxError;
    graphDataExtent.right  = maxError;
    graph.setDataExtent(graphDataExtent);
    
    graphRect.left   = -maxError;
    graphRect.bottom = -maxError;
    graphRect.top    = maxError;
    graphRect.right  = maxError;
    graph.setGraphRect(graphRect);
    
    // Set Padding    
    paddingRect.left   = 0;
    paddingRect.right = 0;
    paddingRect.top = 0;
    paddingRect.bottom = 0;
    graph.setPaddingRect(paddingRect);
  }  

  public void setSessionDBMgr(SessionDBMgr sessionDBMgr)
  {
    this.sessionDBMgr = sessionDBMgr;    
  }
  
  protected float onGetXCoord (int arrayIndex)
  {
    // returns error in meters
    ArrayList<Float> data = (ArrayList<Float>)sessionDBMgr.getHorizAbsoluteErrors();    
    return (Float)data.get(arrayIndex);
  }


  /** Sets the instance of LocStandardSession with which this instance
   * of BullseyePlot is associated and registers a listener on it. */
  public void setLocStandardSession(
      LocStandardSession locStandardSession)
  {
    this.locStandardSession = locStandardSession;
    // The listener is bound to the looper of the calling thread.
    this.locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
    sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
  } 
   
  public void onDraw(Canvas canvas)
  {
    // Make sure this view is shown before allowing data to be drawn to canvas
    if (!isShown()) return;
    float maxValue;
 
    axesPaint.setColor(Color.DKGRAY);    
        
    textPaint.setColor(Color.WHITE);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextSize( DLTApplication.getInstance().getTextSize() + 4);
    textPaint.setFakeBoldText(true);
    textPaint.setTextAlign(Paint.Align.LEFT);
     
    float cep50=0,cep68=0,cep95=0;
    ArrayList<Float> horizAbsErrs = sessionDBMgr.getHorizAbsoluteErrors();
    int horizErrCount = sessionDBMgr.getHorizAbsoluteErrorCount();
    // The list is read as sorted ascending, and each index stays below the count. For example,
    // count 20 gives indices 10, 13 and 19, and count 1 gives 0 for all three.
    if (horizErrCount > 0)
    {
      cep50 = (float)horizAbsErrs.get((int) (horizErrCount*0.50));
      cep68 = (float)horizAbsErrs.get((int) (horizErrCount*0.68));
      cep95 = (float)horizAbsErrs.get((int) (horizErrCount*0.95));
      
      // set map max to 25% larger than 95% CEP
      setMaxError((int)(cep95*1.25));
    }
    
    
    // draw 2D grid
    ellipsePaint.setStyle(Paint.Style.STROKE);
    ellipsePaint.setStrokeWidth(5);
    
    coords[0] = 0;
    coords[1] = 0;
    graph.getMapper().worldToScreen(coords, centerPoint);         
    for (int i=0; i < numEllipses; i++)
    {
      // With maxError 100 the radii are 80, 60, 40 and 20 m, from outermost to innermost.
      float radius = (float) (maxError * ((numEllipses-i) * 0.2));
      String label = Integer.toString((int)radius)+"m";
      // Rings alternate dark red and grey, starting with the outermost.
      if (i % 2 == 0)
      {
        ellipsePaint.setColor(Color.rgb(0x96, 0, 0));
      }
      else 
      {
        ellipsePaint.setColor(Color.DKGRAY);
      } 
      
      coords[0] = -radius;
      coords[1] = 0;
      graph.getMapper().worldToScreen(coords, rectPoint);
      rect.left = (float)rectPoint.x;
      
      coords[0] = radius;
      coords[1] = 0;
      graph.getMapper().worldToScreen(coords, rectPoint);
      rect.right = (float)rectPoint.x;

      coords[0] = 0;
      coords[1] = -radius;
      graph.getMapper().worldToScreen(coords, rectPoint);
      rect.bottom = (float)rectPoint.y;

      coords[0] = 0;
      coords[1] = radius;
      graph.getMapper().worldToScreen(coords, rectPoint);
      rect.top = (float)rectPoint.y;
      
      // The pixel radius uses only the Y scale of the mapper.
      canvas.drawCircle((float)centerPoint.x, (float)centerPoint.y, (float)(graph.getMapper().getWorldToScreenScaleY() * radius), ellipsePaint);    
      
      coords[0] = 0;
      coords[1] = radius;
      graph.getMapper().worldToScreen(coords, textPoint);
      // Each label sits at the top of its ring.
      canvas.drawText(label, (float)textPoint.x, (float)textPoint.y, textPaint);
    }
    
    // draw center lines
    canvas.drawLine(0, centerPoint.y, getWidth(), centerPoint.y, axesPaint);
    canvas.drawLine(centerPoint.x, 0, centerPoint.x, getHeight(), axesPaint);
   
    // if data is available, draw err points
    int hErrorCount=0;
    ArrayList<HorizError> horizErrs = sessionDBMgr.getHorizErrors();
    hErrorCount = sessionDBMgr.getHorizAbsoluteErrorCount();
    // With no errors only the grid and axes are drawn; no points or text appear.
    if (hErrorCount == 0)
    {
      return;
    }

    boolean outOfBounds;

    // draw error points
     axesPaint.setStyle (Paint.Style.FILL);
    for (int i=0; i < horizErrs.size(); i++)
    {
      outOfBounds = false;
      if (!horizErrs.get(i).isValid()) continue;
        
      coords[0] = horizErrs.get(i).getErrEast();
      coords[1] = horizErrs.get(i).getErrNorth();
      // East or north values beyond +/-maxError are pinned to that edge and the point is marked out
      // of bounds.
      if (horizErrs.get(i).getErrEast() > maxError)
      {
        coords[0] = maxError;
        outOfBounds =true;
      }
      else if (horizErrs.get(i).getErrEast() < -maxError)
      {
        coords[0] = -maxError;
        outOfBounds =true;
      }
      if (horizErrs.get(i).getErrNorth() > maxError)
      {
        coords[1] = maxError;
        outOfBounds =true;
      }
      else if (horizErrs.get(i).getErrNorth() < -maxError)
      {
        coords[1] = -maxError;
        outOfBounds =true;
      }
            
      graph.getMapper().worldToScreen(coords, errorPoint);
      if (outOfBounds)
      {
        // The last point in the list is drawn differently from the earlier ones.
        if (i == horizErrs.size()-1)
        {
          dotRadius  = 2;
          axesPaint.setColor(Color.MAGENTA);
        }
        else 
        {
          dotRadius  = 3;
          axesPaint.setColor(Color.RED);
        }
        canvas.drawCircle(errorPoint.x, errorPoint.y, dotRadius, axesPaint);
      }
      else
      {
        if (i == horizErrs.size()-1)
        {
          dotRadius  = 2;
           // The newest in-range point is drawn as a red disc with a black outline and a black
           // centre dot.
           axesPaint.setStyle (Paint.Style.FILL);
          axesPaint.setColor(Color.RED);
          canvas.drawCircle(errorPoint.x, errorPoint.y, dotRadius*4, axesPaint);
          axesPaint.setColor(Color.BLACK);
          axesPaint.setStyle (Paint.Style.STROKE);
          canvas.drawCircle(errorPoint.x, errorPoint.y, dotRadius*4, axesPaint);
           axesPaint.setStyle (Paint.Style.FILL);
          canvas.drawCircle(errorPoint.x, errorPoint.y, dotRadius, axesPaint);
        }
        else 
        {
          dotRadius  = 3;
          axesPaint.setColor(Color.GREEN);
          canvas.drawCircle(errorPoint.x, errorPoint.y, dotRadius, axesPaint);
        }
      }                  
    }      
       
        
    // print error data
    cepText = "";
    // Needs getHorizErrorCount() >= 1 to index the newest entry.
    HorizError hErr = horizErrs.get(sessionDBMgr.getHorizErrorCount()-1);    
    if (hErr.isValid())
      lastAbsError = hErr.getErrAbsolute();

    if (lastAbsError == -1)
    {
      cepText = cepText + "HE: " + "N/A";
    }
    else 
    {
      cepText = cepText + "HE: "+ String.format("%.2f", lastAbsError);
    }
    
    // Because the list is sorted ascending, the last entry is the largest error.
    maxValue = (float)horizAbsErrs.get(horizErrCount-1);
    cepText = cepText + ", MAX: "+ String.format("%.2f", maxValue);
    cepText = cepText + ", CEP: "+ String.format("%.2f/%.2f/%.2f", cep50, cep68, cep95);
    
    // Height is measured at the +4 size, before the bump to +7. Line spacing follows the smaller
    // size, and the next onDraw resets the size to +4.
    textHeight = calcTickTextPixHeight(textPaint);
    textPaint.setTextSize( DLTApplication.getInstance().getTextSize() + 7);
    canvas.drawText(cepText, 2, getHeight()-textHeight/2, textPaint);

    numFixesText = "#Samples: " + Integer.toString(horizErrs.size());
    canvas.drawText(numFixesText, 2, 2*textHeight, textPaint);
    
    // Crosshairs and distance labels appear only when the graph is not zoomed to show all.
    if (!graph.isZoomAll())
    { 
      // Draw center crosshairs
      axesPaint.setColor(Color.YELLOW);
      int crossHairWidth = 10;
      canvas.drawLine(getWidth()/2  - crossHairWidth, 
                      getHeight()/2, 
                      getWidth()/2 + crossHairWidth, 
                      getHeight()/2, 
                      axesPaint);
      canvas.drawLine(getWidth()/2 + crossHairWidth*2, 
                      getHeight()/2, 
                      getWidth(), 
                      getHeight()/2, axesPaint);
      canvas.drawLine(getWidth()/2, 
                      getHeight()/2 + crossHairWidth, 
                      getWidth()/2, 
                      getHeight()/2 - crossHairWidth, 
                      axesPaint);
      canvas.drawLine(getWidth()/2, 
                      getHeight()/2 - crossHairWidth*2, 
                      getWidth()/2, 
                      0, 
                      axesPaint);

      // place labels next to crosshairs
      textPaint.setColor(Color.LTGRAY);
      coords[0] = getWidth()/2;
      coords[1] = getHeight()/2;
      graph.getMapper().screenToWorld(coords, wp1);
      // World distance in meters from zero error to the screen centre.
      miscText = String.format("%.2fm", (float)Math.sqrt(wp1.x*wp1.x + wp1.y*wp1.y));        
      textPaint.setTextAlign(Paint.Align.RIGHT);
      canvas.drawText(miscText, getWidth()/2 - (crossHairWidth+5), getHeight()/2 + textHeight/4, textPaint);

      coords[0] = getWidth();
      coords[1] = getHeight()/2;
      graph.getMapper().screenToWorld(coords, wp2);
      // e1 is the world distance from the screen centre to the right edge, and n1 is the distance
      // from the centre to the bottom edge.
      float e1 = (float)Math.sqrt((wp2.x - wp1.x)*(wp2.x - wp1.x) + (wp2.y - wp1.y)*(wp2.y - wp1.y));

      coords[0] = getWidth()/2;
      coords[1] = getHeight();
      graph.getMapper().screenToWorld(coords, wp2);
      float n1 = (float)Math.sqrt((wp2.x - wp1.x)*(wp2.x - wp1.x) + (wp2.y - wp1.y)*(wp2.y - wp1.y));

      textPaint.setColor(Color.YELLOW);
      miscText = String.format("%.1fm", e1);
      textPaint.setTextAlign(Paint.Align.RIGHT);
    
      canvas.drawText(miscText, getWidth()-5, getHeight()/2 - 5, textPaint);
      miscText = String.format("%.1fm", n1);
      textPaint.setTextAlign(Paint.Align.LEFT);
      canvas.drawText(miscText, getWidth()/2 + 5, 2*textHeight, textPaint);
    }
  }    

  /**
   * Based on the current zoom level, update the data variables needed for
   * drawing the correct region of the plot.
   * @param dataRect the boundaries of the area within the plot which 
   * the user wants to look at.
   */
  protected void updateData (RectF dataRect)
  {
    //Load values buffer 
    onLoadViewBuffer();

    // For example, left 2.3 and right 7.8 give startIndex 3 and 7 - 2 = 5 points. With 6 events, 3
    // + 5 >= 6, so the count becomes 6 - 2 = 4.
    int numEvents = getTotalNumDataPoints();

    //Calculate the starting index.
    startIndex = (int)Math.ceil(dataRect.left);

    //Calculate the number of points that need to be plotted.
    numVisiblePoints = ((int)dataRect.right) - (startIndex - 1);

    //Edge condition. When zooming and panning to right-most point.
    if (startIndex + numVisiblePoints >= numEvents)
    {
      //Set the number of visible points so that total points in view is filled.    
      numVisiblePoints = numEvents - (startIndex - 1);
    }
  }

  /**
   * Buffers any data required by the plot. This method is called *before*
   * getting the total number of data points to display.
   */ 
  protected void onLoadViewBuffer ()
  {

  }

  /**
   * Gets the size of the data list stored in memory.
   * @return the size of the stored data list.
   */
  protected int getViewBufferDataSize ()
  {
    return sessionDBMgr.getHorizAbsoluteErrorCount();
  }  
  
  /**
   * Gets the total number of data points in the data set.
   * @return The total number of data points.
   */
  protected int getTotalNumDataPoints ()
  {
    return sessionDBMgr.getHorizAbsoluteErrorCount();    
  }       

  /**
   * Calculates the pixel height of text drawn with the given paint.
   * @return the text height in pixels.
   */
  protected float calcTickTextPixHeight (Paint textPaint)
  {
    Paint.FontMetrics metrics = textPaint.getFontMetrics();

    //Calculate the ticks max pixel height range
    float tickTextHeightPix = Math.abs(metrics.bottom) +
                                       Math.abs(metrics.top);
    return tickTextHeightPix;
  }
}
