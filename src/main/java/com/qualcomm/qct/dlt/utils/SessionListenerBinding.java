package com.qualcomm.qct.dlt.utils;

import android.view.View;

import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionListener;

/**
 * Keeps a view's session listener registered while the view is attached to a window. A new
 * session or listener replaces the one registered before, and detaching removes it, so the session
 * does not keep a view that is gone alive.
 */
public class SessionListenerBinding implements View.OnAttachStateChangeListener {
    private LocSession session;
    private LocSessionListener listener;
    private boolean added;

    public SessionListenerBinding(View view) {
        view.addOnAttachStateChangeListener(this);
    }

    /** Registers listener on session at once, removing the pair registered before. */
    public void bind(LocSession session, LocSessionListener listener) {
        remove();
        this.session = session;
        this.listener = listener;
        session.addLocSessionListener(listener);
        added = true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!added && session != null) {
            session.addLocSessionListener(listener);
            added = true;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        remove();
    }

    private void remove() {
        if (added) {
            try {
                session.removeLocSessionListener(listener);
            } catch (Exception e) {
                // only thrown for a listener that is not registered
            }
            added = false;
        }
    }
}
