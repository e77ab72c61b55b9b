package com.cloud.hisavana.sdk.common.tranmeasure;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The heartbeat of impression measuring: on the main thread it checks every session at once and
 * then every INTERVAL ms, and stops by itself when no session waits for an impression any more.
 */
public class Monitor {

    private static final long INTERVAL = 200;
    private static final Monitor INSTANCE = new Monitor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            boolean waiting = false;
            List<ExposureSession> sessions = ExposureManager.getInstance().getSessions();
            for (ExposureSession session : sessions) {
                // check runs for every session, even after one is found waiting.
                waiting = session.check() || waiting;
            }
            if (waiting) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public static Monitor getInstance() {
        return INSTANCE;
    }

    /**
     * (Re)starts the heartbeat with a check as soon as the main thread is free.
     */
    public void start() {
        handler.removeCallbacks(heartbeat);
        handler.post(heartbeat);
    }

    public void end() {
        handler.removeCallbacks(heartbeat);
    }
}
