/*
 * Empty hooks for the ad lifecycle, meant to be subclassed so callers override only the events
 * they need; two click overloads take either touch points or the native ad's info.
 */
package com.cloud.hisavana.sdk.common.callback;

import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;

/**
 * Every method has an empty body, so an unoverridden event is silently ignored.
 */
public class AdCallback {
    public void onAdStart() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdShow() {
    }

    public void onError(TaErrorCode adError) {
    }

    public void onAdClicked(DownUpPointBean pointBean) {
    }

    public void onAdClicked(TaNativeInfo info) {
    }

    public void onTimeOut() {

    }

    public void onAdChoiceClick() {

    }
}
