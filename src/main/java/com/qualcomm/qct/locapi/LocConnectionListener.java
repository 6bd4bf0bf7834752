package com.qualcomm.qct.locapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Provides abstraction of an Android LocationListener event listener and adapters to expose LocEvents.
 */
public abstract class LocConnectionListener extends Handler {
    protected Looper looper;

    /**
     * Fires a new LocEvent to this interface.
     */
    public void fireLocEvent(LocEvent locEvent) {
        // With no Looper, the event is handled at once on the firing thread while LocConnection's
        // lock is still held.
        if (looper == null)
            onLocEvent(locEvent);
        else {
            // Message.obtain() takes a pooled Message; sending it defers onLocEvent to
            // handleMessage on this Handler's queue.
            Message message = Message.obtain();
            if (message != null) {
                message.what = ON_LOC_EVENT;
                message.obj = locEvent;
                sendMessage(message);
            } else
                Log.e("LocConnectionListener", "fireLocEvent() received null message.");
        }
    }

    public LocConnectionListener(Looper looper) {
        super(looper != null ? looper : Looper.getMainLooper());
        this.looper = looper;
    }

    /**
     * Called upon receipt of a new LocEvent.  If no Looper was provided in construction,
     * this method will be called directly from the Thread context of the caller of fireLocEvent().
     * Otherwise, fire LocEvent will result in this method being called from the handler's message
     * queue at some later time. 
     */
    public abstract void onLocEvent(LocEvent locEvent);

    /**
     * This is the only message type handled; handleMessage ignores any other what value.
     */
    private static final int ON_LOC_EVENT = 1;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case ON_LOC_EVENT:
                LocEvent locEvent = (LocEvent)message.obj;
                onLocEvent(locEvent);
                break;
        }
    }
}
