package com.cloud.hisavana.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timeout on the main thread: runTimerTask starts it, resetTimerTask cancels it, and
 * when the schedule time passes first the callback's onTimeOut runs on the main thread.
 */
public class RunTimer {

    public interface TimeOutCallback {
        void onTimeOut();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeOutCallback timeOutCallback;
    private long scheduleTime;

    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            if (timeOutCallback != null) {
                timeOutCallback.onTimeOut();
            }
        }
    };

    public void setTimeOutCallback(TimeOutCallback timeOutCallback) {
        this.timeOutCallback = timeOutCallback;
    }

    /**
     * @param scheduleTime the timeout in milliseconds; 0 or less means no timeout
     */
    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    /**
     * Starts the timeout; one already running is replaced.
     */
    public void runTimerTask() {
        handler.removeCallbacks(timeOutTask);
        if (scheduleTime > 0) {
            handler.postDelayed(timeOutTask, scheduleTime);
        }
    }

    public void resetTimerTask() {
        handler.removeCallbacks(timeOutTask);
    }
}
