package com.cloud.hisavana.sdk.common.constant;

/**
 * Shared constants. The interstitial actions are appended to the InterstitialBean's broadcast
 * prefix by TAdActivity.
 */
public class Constants {

    public static final String ACTION_INTERSTITIAL_SHOW = ".interstitial.show";
    public static final String ACTION_INTERSTITIAL_CLICK = ".interstitial.click";
    public static final String ACTION_INTERSTITIAL_CLOSE = ".interstitial.close";
    public static final String ACTION_INTERSTITIAL_ADCHOICE_CLICK = ".interstitial.adchoice_click";
    public static final String ACTION_INTERSTITIAL_ERROR = ".interstitial.error";

    /**
     * Height of the interstitial's AdChoices icon, in dp.
     */
    public static final int adChoiceViewSizeBig = 16;
}
