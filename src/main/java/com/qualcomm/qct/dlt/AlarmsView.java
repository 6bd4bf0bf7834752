/*
 * TextView subclass on the alarms tab that switches the activity to that tab when touched and
 * reports a location session's error or end. setLocStandardSession attaches an inner listener
 * built with the calling thread's Looper; its callbacks append text to this view and, on error,
 * also show a dialog. SetActivity must be called before a touch or an error callback arrives,
 * since both use myActivity.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;

public class AlarmsView extends TextView
{
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    protected GPSInfoTabActivity myActivity;
    
    public AlarmsView(Context context)
    {
        super(context);
        // Both constructors go through Init, so the view gets its touch listener whether it is
        // inflated from a layout or built in code.
        Init();
    }

    public AlarmsView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        Init();
    }
    
    protected void Init()
    {
        setOnTouchListener( new OnTouchListenerImpl() );
    }
    
    protected void SetActivity(GPSInfoTabActivity act)
    {
        myActivity = act;
    }
    
    /*
     * Registers a listener on the session so that its errors and its end
     * are shown in this view.
     */
    public void setLocStandardSession(LocStandardSession locStandardSession)
    {
        this.locStandardSession = locStandardSession;
        
        // The listener is given the Looper of the thread that calls this method, typically the UI
        // thread that owns this view.
        locSessionListenerImpl = new LocSessionListenerImpl( Looper.myLooper() );
        locStandardSession.addLocSessionListener( locSessionListenerImpl );
    } // setLocStandardSession

    class OnTouchListenerImpl implements View.OnTouchListener
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            myActivity.SetCurrentTabByTag("Alarms");
            // Returning true consumes the touch, so the TextView's own touch handling does not
            // run.
            return true;
        }
    }
    
    class LocSessionListenerImpl extends LocSessionListener
    {
        public LocSessionListenerImpl(Looper looper)
        {
            super(looper);
        } // LocSessionListenerImpl

        @Override
        public void onSessionTerminatedByError(String msg)
        {
            // The message is appended with no separator, directly after whatever text the view
            // already holds.
            AlarmsView.this.append(msg);
            AlarmsView.this.myActivity.SetCurrentTabByTag("Alarms");
            
            AlertDialog alertDialog = new AlertDialog.Builder(AlarmsView.this.myActivity).create();
            alertDialog.setTitle("Oops Error");
            alertDialog.setMessage("Test session terminated by error: " + msg);
            // The Close handler is empty because clicking an AlertDialog button already dismisses
            // the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                } // onClick
            }); // alertDialog.setButton
            
            alertDialog.show();
        } // onSessionTerminatedByError

        @Override
        public void onSessionEnd()
        {
            AlarmsView.this.append("Session ended");
        } // onSessionEnd

        @Override
        public void onFailedFix(ParsedPositionLocEvent event)
        {
            // NOP
        } // onFailedFix
    }

}
