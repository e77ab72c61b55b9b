package com.cloud.hisavana.sdk.common.http.listener;

import android.os.Handler;
import android.os.Looper;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;

/**
 * Base of the request listeners. With a handler, results reach the subclass on the main thread;
 * without one they run on the thread that reports them.
 */
public abstract class ResponseBaseListener {
    protected Handler handler = null;

    protected ResponseBaseListener() {
        this(true);
    }

    protected ResponseBaseListener(boolean isMainThread) {
        if (isMainThread) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Called by the request when it fails; the error is handed to onRequestError.
     */
    public final void onServerRequestFailure(final TaErrorCode adError) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(adError);
                }
            });
        } else {
            onRequestError(adError);
        }
    }

    protected abstract void onRequestError(TaErrorCode adError);
}
