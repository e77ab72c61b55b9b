// Stand-in for the maker's HTTP library (com.transsion.http.impl.StringCallback), which is not part
// of this repository: the callback of RequestCall.execute, with the body as text.
package com.transsion.http.impl;

import java.nio.charset.StandardCharsets;

public abstract class StringCallback {
    private final boolean async;

    /**
     * @param async true: the request runs on a pool thread and the callback is called there;
     *              false: the request runs on the thread that calls execute.
     */
    public StringCallback(boolean async) {
        this.async = async;
    }

    public boolean isAsync() {
        return async;
    }

    /**
     * The request answered with a 2xx status (or was served from the disk cache, status 200).
     */
    public abstract void onSuccess(int statusCode, String response);

    /**
     * The request failed: an HTTP status outside 2xx, or 0 when no answer came; the throwable is
     * never null.
     */
    public abstract void onFailure(int statusCode, String message, Throwable throwable);

    /**
     * The raw body; by default it is read as UTF-8 text for onSuccess(int, String).
     */
    public void onSuccess(int statusCode, byte[] body) {
        onSuccess(statusCode, new String(body, StandardCharsets.UTF_8));
    }
}
