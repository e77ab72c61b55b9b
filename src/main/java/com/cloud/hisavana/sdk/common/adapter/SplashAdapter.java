package com.cloud.hisavana.sdk.common.adapter;

/**
 * The splash loader (ad type 4): loadAd serves an ad from the splash pool (or the default ads).
 */
public interface SplashAdapter extends AdLoader {

    /**
     * @return how many valid ads the last loadAd found in the pool
     */
    int getSplashPoolSize();

    void setDefaultAd(boolean defaultAd);
}
