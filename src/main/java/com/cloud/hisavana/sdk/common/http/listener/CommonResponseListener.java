package com.cloud.hisavana.sdk.common.http.listener;

/**
 * Listener of a request whose answer is parsed into a T.
 */
public abstract class CommonResponseListener<T> extends ResponseBaseListener {

    /**
     * Called by the request with the parsed answer (null when it could not be parsed).
     */
    public final void onServerRequestSuccess(final int code, final T response) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestSuccess(code, response);
                }
            });
        } else {
            onRequestSuccess(code, response);
        }
    }

    protected abstract void onRequestSuccess(int code, T response);
}
