package com.qualcomm.qct.dlt.utils.timer;

/**
 * The {@code TimerEventHandler} interface provides the method necessary to receive a timer event
 * via a callback.
 */
public interface TimerEventHandler  {
    /**
     *
     *  This is the method invoked when the timer fires.
     *
     * @param timer the timer that fired
     */
    public void onTimerEvent(Timer timer);

}
