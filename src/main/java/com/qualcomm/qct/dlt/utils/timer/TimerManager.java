package com.qualcomm.qct.dlt.utils.timer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/*
 * Manages all timers on a single timer thread and posts their events when they expire.
 */
public class TimerManager {
    // The Log tag
    final static String TAG = TimerManager.class.getSimpleName();

    // The singleton instance of the timer manager
    protected static TimerManager timerManager = null;

    // The list of timers currently available
    protected ArrayList<Timer> timers = new ArrayList<Timer>();

    // The runnable used with the Thread to handle the run loop
    protected ThreadHandler threadHandler = new ThreadHandler();
    /**
     * Created with the manager and started in its constructor, so one thread serves every timer.
     */
    protected Thread timerThread = new Thread(threadHandler);

    /**
     * Gets the instance of the timer manager, creating it if needed.
     * @return the instance of the timer manager
     */
    static TimerManager getInstance() {
        if (timerManager == null) {
            timerManager = new TimerManager();
        }
        return timerManager;
    }

    /**
     * Constructor that starts the thread required
     * to manage the timers.
     */
    protected TimerManager() {
        timerThread.start();
    }

    /**
     * Called by the timer thread only to process all timer events that
     * need to be posted. This occur on the timer thread.
     * @return The time in millisec until the next timer expires
     */
    protected synchronized long processTimerTick() {
        Log.d(TAG, "TimerManager.processTimerTick() enter");
        // This value remains when no timers are left, which tells the run loop to wait until
        // notified.
        long nextSleepPeriod = Long.MAX_VALUE;
        // Wall-clock time, the same clock as Date-based expirations.
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // Walks backwards so removing entry i - 1 does not shift entries not yet visited.
        for (int i = timers.size(); i > 0; i--) {
            boolean timerRemoved = false;
            Timer timer = timers.get(i - 1);

            // check for expired timers
            if (timer.getExpirationTime() <= currentTime) {
                timer.postTimerEvent();

                // Remove timer or reset for repeat timers
                if (!timer.isRepeat()) {
                    Log.d(TAG, "TimerManager.processTimerTick() removing timer " + timer.getName());
                    removeTimer(timer);
                    timerRemoved = true;
                }
                else {
                    // Advances from the previous expiration rather than the current time, so the
                    // schedule does not drift. With period 1000, expiration 5000 and a tick at
                    // 7300, it fires at 6000 and 7000 on immediate ticks, then sleeps 700 until
                    // 8000.
                    timer.setExpirationTime(timer.getExpirationTime() + timer.getPeriod());
                }
            }
            if (!timerRemoved) {
                long expirePeriod = timer.getExpirationTime() - currentTime;
                // An overdue repeat gives a negative wait, which is clamped to 0 so the loop runs
                // again at once.
                expirePeriod = (expirePeriod < 0)? 0 : expirePeriod;
                nextSleepPeriod = (expirePeriod < nextSleepPeriod)?
                        expirePeriod: nextSleepPeriod;
            }
        }
        Log.d(TAG, "TimerManager.processTimerTick() nextSleepPeriod " + nextSleepPeriod);
        return nextSleepPeriod;
    }

    /**
     * Called by the thread that starts a timer. Adds the timer and notifies
     * the timer thread so it refreshes its wait period.
     * @param timer the timer to start
     */
    synchronized void startl(Timer timer) {
        long timerIndex = getTimerIndex(timer);
        Date date = timer.getDate();

        // Only one list entry per timer. The Timer start methods cancel first to avoid this
        // rejection.
        if (timerIndex != -1) {
            Log.e(TAG, "TimerManager.start() failed to start timer " + timer.getName() + " since it is already running");
            return;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis();

        // Set state to active and set the expiration time in msec based on
        // the period or date
        timer.setStartTime(currentTime);
        if (date != null) {
            timer.setExpirationTime(date.getTime());
        }
        else {
            timer.setExpirationTime(timer.getPeriod() + currentTime);

            // The extra immediate event does not move the first scheduled one, which still comes a
            // full period later.
            if (timer.isRepeat() && timer.isBeginImmediately()) {
                timer.postTimerEvent();
            }
        }

        timers.add(timer);

        // notify the thread and refresh the wait period
        notify();
    }

    /**
     * Cancels an existing timer.
     * @param timer the timer to cancel
     */
    synchronized void cancel(Timer timer) {
        int timerIndex = getTimerIndex(timer);
        if (timerIndex != -1) {
            timers.remove(timerIndex);
        }
        // A zero start time makes handleMessage drop any event already queued for this timer,
        // also for a one-shot timer that expired and left the list before its event arrived.
        timer.setStartTime(0);
    }

    /**
     * Get the timer index or -1
     * @param timer the timer to look up
     * @return the index of the specified timer or -1 if not found
     */
    protected int getTimerIndex(Timer timer) {
        for (int i = 0; i < timers.size(); i++) {
            // Identity comparison, so two distinct timers with the same name are tracked
            // separately.
            if (timer == timers.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the specified timer.
     * @param timer the timer to remove
     */
    protected void removeTimer(Timer timer) {
        int index = getTimerIndex(timer);
        // The timer must be in the list; an index of -1 would make remove throw.
        timers.remove(index);
    }

    // Implements the runnable for the timer manager thread
    class ThreadHandler implements Runnable {

        // The runnable for the thread
        @Override
        public void run() {
            // Keep processing timers until the thread is interrupted.
            boolean doLoop = true;

            // The loop holds the monitor throughout. wait releases it so startl and cancel can run
            // meanwhile.
            synchronized(TimerManager.this) {
                while (doLoop) {
                    long sleepPeriod = processTimerTick();
                    try {
                        if (timers.size() == 0 || sleepPeriod == Long.MAX_VALUE) {
                            TimerManager.this.wait();
                        }
                        else if (sleepPeriod > 0){
                            TimerManager.this.wait(sleepPeriod);
                        }
                    }
                    catch (InterruptedException e) {
                        Log.w(TAG, "TimerManager.runLoop() interrupted with InterruptedException", e);
                        // An interrupt ends the loop, and no timer fires after that.
                        doLoop = false;
                    }
                }
            }
        }
    }

}
