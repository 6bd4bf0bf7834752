package com.qualcomm.qct.dlt.utils.timer;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

/**
 * The {@link Timer} class provides the timer necessary to trigger time-driven
 * events.
 */
public class Timer extends Handler  {
    // The timer manager responsible for sending events and managing the timer
    protected TimerManager timerManager;
    // The timer name
    protected String name;
    // The timer event handler that will be called when the timer event is fired.
    protected TimerEventHandler timerEventHandler;
    // The time when the timer was started. Value is 0 if the timer is not active.
    protected long startTime = 0;
    // The duration period in milliseconds between timer events
    protected long period = 0;
    // The time the timer should fire
    protected Date date = null;
    // Calculated timer expiration time in milliseconds
    protected long expirationTime = 0;
    // A value that indicates whether to repeat the timer or to fire the event just once
    protected boolean repeat = false;
    // A value that indicates whether to fire the first event immediately
    protected boolean beginImmediately = false;

    /**
     * Sets the timer event handler.
     * @param timerEventHandler The instance of the timer event handler class
     */
    void setTimerEventHandler(TimerEventHandler timerEventHandler) {
        this.timerEventHandler = timerEventHandler;
    }

    /**
     * Constructor for the timer. The timer is not started on the creation of the
     * timer.
     * @param timerEventHandler the handler for the timer event
     * @param name The name of the timer
     */
    public Timer(String name, TimerEventHandler timerEventHandler) {
        // The implicit Handler() constructor binds this timer to the Looper of the constructing
        // thread and throws if that thread has none. onTimerEvent always runs on that thread.
        this.name = name;
        this.timerEventHandler = timerEventHandler;
        // Creating the first timer also starts the shared timer thread.
        this.timerManager = TimerManager.getInstance();
    }

    /**
     * Start and arm a one-shot timer with a specified duration value.
     *
     * @param period the duration of the timer in milliseconds
     */
    public void start(long period) {
        // Cancelling first lets startl accept a timer that is already running. A restart measures
        // the period from now.
        timerManager.cancel(this);
        this.date = null;
        this.period = period;
        this.repeat = false;
        this.beginImmediately = false;
        timerManager.startl(this);
    }

    /**
     * Start a repeating timer with a specified period.
     *
     * @param periodMsec the timeout period in milliseconds
     * @param beginImmediately fire the first event immediately
     */
    public void startRepeat(long periodMsec, boolean beginImmediately) {
        timerManager.cancel(this);
        this.date = null;
        this.period = periodMsec;
        this.repeat = true;
        this.beginImmediately = beginImmediately;
        timerManager.startl(this);
    }

    /**
     * Add a one-shot timer with a specific date.
     *
     * @param date the date to fire the timer
     */
    public void start(Date date) {
        // A date already in the past fires on the next timer tick.
        timerManager.cancel(this);
        this.date = date;
        this.period = 0;
        this.repeat = false;
        this.beginImmediately = false;
        timerManager.startl(this);
    }

    /**
     * Cancel the timer. This shuts off the timer.
     */
    public void cancel() {
        timerManager.cancel(this);
    }

    /**
     * Return the timer name.
     * @return the timer name
     */
    public String getName() {
        return name;
    }

    /**
     * Return the active state of the timer. 
     * @return the active state of the timer
     */
    public boolean isActive() {
        // Cleared by cancel, or by delivery of a one-shot event in handleMessage.
        return (startTime != 0);
    }

    /**
     * Return the timer expiration time
     * @return Timer expiration time
     */
    long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Set the timer's next expiration time
     * @param expirationTime The time when the timer should expire
     */
    void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Return the timer expiration date of the one-shot timer
     * @return The date when to fire the timer
     */
    Date getDate() {
        return date;
    }

    /**
     * Return the timer period in msec
     * @return The timer period in msec
     */
    long getPeriod() {
        return period;
    }

    /**
     * Return the repeat value to indicate whether a repeating timer was created
     * @return The repeat setting of the timer
     */
    public boolean isRepeat() {
        return repeat;
    }

    /**
     * Set the start time value. If the timer is started
     * successfully, this is set at that time to the system
     * time of the implementation. When the timer is stopped, it is set to 0.
     * @param startTime The time the timer was started
     */
    protected void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Return the timer started time.
     * @return the timer started time
     */
    long getStartTime() {
        return startTime;
    }

    /**
     * Return the value which indicates whether the first event fires immediately or after the first period.
     * @return The beginImmediately setting of the timer
     */
    public boolean isBeginImmediately() {
        return beginImmediately;
    }

    /**
     * Sets the value which indicates whether the first event fires immediately or after the first period.
     * @param beginImmediately True if the first event should fire immediately
     */
    void setBeginImmediately(boolean beginImmediately) {
        this.beginImmediately = beginImmediately;
    }

    /**
     * The handler for the Timer event
     * @param msg the Message describing the event.
     */
    @Override
    public void handleMessage(Message msg) {
        // postTimerEvent always puts this timer in obj.
        Timer timer = (Timer)msg.obj;

        // make sure we are not handling a cancelled timer.  The startTime for
        // a cancelled timer is set to 0 and we don't process
        if (timer.getStartTime() != 0 && timerEventHandler != null) {
            // Deactivate the timer if not a repeating timer
            if (!timer.isRepeat()) {
                // Cleared before the callback, so a handler that restarts the timer inside
                // onTimerEvent keeps its new start time.
                timer.setStartTime(0);
            }
            timerEventHandler.onTimerEvent(timer);
        }
    }

    /**
     * Posts the timer event.
     */
    void postTimerEvent() {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = this;
        // Called from the timer thread. The message is delivered on this handler's Looper thread,
        // so a cancel made before delivery drops the event.
        this.sendMessage(msg);
    }
}
