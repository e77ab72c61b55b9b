package com.cloud.hisavana.sdk.common.util;

import android.util.Log;

/**
 * The SDK's logger on android.util.Log. LOG is the SDK's log (Log() returns it) and NET_LOG the
 * network log; each has its own switch. With the switch off, d and w write nothing; e always
 * writes.
 */
public class AdLogUtil {

    public static final AdLogUtil LOG = new AdLogUtil("ADSDK");
    public static final AdLogUtil NET_LOG = new AdLogUtil("AD_NET_LOG");

    private final String defaultTag;
    private final Builder builder = new Builder();
    private volatile boolean logSwitch = false;

    private AdLogUtil(String defaultTag) {
        this.defaultTag = defaultTag;
    }

    public static AdLogUtil Log() {
        return LOG;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
    }

    public void d(String msg) {
        d(defaultTag, msg);
    }

    public void d(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void w(String tag, String msg) {
        if (logSwitch) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        e(defaultTag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The settings of one logger.
     */
    public class Builder {
        public Builder setLogSwitch(boolean logSwitch) {
            AdLogUtil.this.setLogSwitch(logSwitch);
            return this;
        }
    }
}
