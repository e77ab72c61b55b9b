package com.cloud.hisavana.sdk.api.listener;

/**
 * The splash skip countdown.
 */
public interface OnSkipListener {

    /**
     * The skip button was tapped.
     */
    void onClick();

    /**
     * The countdown reached zero without a click on the ad.
     */
    void onTimeEnd();
}
