package com.cloud.hisavana.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread checks and hand-offs.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public interface Callback {
        void onRun();
    }

    /**
     * Runs the callback now when called on the main thread, else posts it to the main thread.
     */
    public static void runOnMainThread(final Callback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onRun();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRun();
                }
            });
        }
    }

    /**
     * @throws IllegalStateException when not called on the main thread
     */
    public static void checkIsOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}
