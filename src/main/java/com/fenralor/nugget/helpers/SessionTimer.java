/*
 * Logs analytics events about how long the app has been in use in the current session, driven by
 * Handler callbacks. start schedules two chains of delayed callbacks: one that fires at the gaps
 * given in sessionIntervals and logs a cumulative "Seconds_N" event, and one that logs
 * "Minute_Spent" every 60 seconds. pause cancels the callbacks and stores how far into the current
 * gap each chain was, so the next start schedules only the remaining time. If more than five
 * minutes pass between pause and start, all counters reset and a new session begins.
 */
package com.fenralor.nugget.helpers;

import android.os.Bundle;
import android.os.Handler;

import com.fenralor.nugget.AppManager;

import java.util.Date;

public class SessionTimer {
    private static final String TAG = SessionTimer.class.getSimpleName();
    private AppManager app;

    /**
     * Starts at 0, so the first start call always finds the session timed out and resets it.
     */
    private long lastActiveMillis; // used only for session timeouts

    private long sessionStartMillis;
    /**
     * Time since the last seconds event (or since start), not since the session began, because
     * each tick resets sessionStartMillis.
     */
    private long sessionElapsedMillis;
    private long minuteStartMillis;
    private long minuteElapsedMillis;

    private long secondsSpent;
    private int minutesSpent;
    private int sessionIndex;
    private int[] sessionIntervals;

    /**
     * sessionIntervals are the millisecond gaps between the seconds events.
     */
    public SessionTimer(AppManager app, int[] sessionIntervals) {
        this.app = app;
        this.sessionIntervals = sessionIntervals;
    }

    public void start(Handler handler) {
        checkSessionTimeout();
        long currentMillis = System.currentTimeMillis();
        // Moves the start points back by the time already used, so a pause halfway through a gap
        // resumes with only the remaining half.
        sessionStartMillis = currentMillis - sessionElapsedMillis;
        minuteStartMillis = currentMillis - minuteElapsedMillis;
        scheduleSecondTick(handler);
        scheduleMinuteTick(handler);
    }

    public void pause(Handler handler) {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        long currentMillis = System.currentTimeMillis();
        sessionElapsedMillis = currentMillis - sessionStartMillis;
        minuteElapsedMillis = currentMillis - minuteStartMillis;
        lastActiveMillis = currentMillis;
    }

    private void scheduleSecondTick(final Handler handler) {
        // Once every interval has fired, no further seconds events are scheduled for the session.
        if (sessionIndex < sessionIntervals.length) {
            long delay = sessionIntervals[sessionIndex] - sessionElapsedMillis;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each interval is added to a running total. With intervals {10000, 20000},
                    // the events are "Seconds_10" and then "Seconds_30".
                    secondsSpent = secondsSpent + (sessionIntervals[sessionIndex] / 1000);
                    String event = "Seconds_" + secondsSpent;
                    Bundle params = new Bundle();
                    params.putString("App_Session_", "Session_" + Prefs.getSessionNumber());
                    app.logEvent(event, params);
                    sessionIndex++;
                    sessionStartMillis = System.currentTimeMillis();
                    sessionElapsedMillis = 0;
                    scheduleSecondTick(handler);
                }
            }, delay);
        }
    }

    private void scheduleMinuteTick(final Handler handler) {
        // After a pause 25 s into a minute, the next minute event fires 35 s after start.
        long delay = 60000 - minuteElapsedMillis;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putInt("Minute_Spent", minutesSpent);
                params.putInt("App_Session_", Prefs.getSessionNumber());
                app.logEvent("Minute_Spent", params);
                minutesSpent++;
                minuteStartMillis = System.currentTimeMillis();
                minuteElapsedMillis = 0;
                scheduleMinuteTick(handler);
            }
        }, delay);
    }

    private void resetSession() {
        sessionIndex = 0;
        secondsSpent = 0;
        // Starts at 1, so the first minute event reports 1 minute spent.
        minutesSpent = 1;
        sessionElapsedMillis = 0;
        minuteElapsedMillis = 0;
        sessionStartMillis = System.currentTimeMillis();
        minuteStartMillis = sessionStartMillis;
    }

    private void checkSessionTimeout() {
        Date date = new Date();
        // check if the last active session has timed out
        if (date.getTime() - lastActiveMillis > 1000 * 60 * 5)
            resetSession();
    }
}
