package com.cloud.hisavana.sdk.common.callback;

import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;

/**
 * The internal listener of the loaders: the public callbacks plus the hooks of a request. The two
 * response hooks track the return of the ad request; overriders call super to keep that.
 */
public abstract class AdListener extends com.cloud.hisavana.sdk.api.listener.AdListener {

    /**
     * The ad server answered with ads (stamped with their impression bean).
     */
    public void onAdResponse(List<AdsDTO> adBeans) {
        // The request is read from the ads' impression bean.
        AthenaTracker.trackSspReturn(adBeans, null, null);
    }

    /**
     * The ad request ended without usable ads.
     */
    public void onAdResponseError(List<AdsDTO> adBeans, TaErrorCode adError, AdxImpBean impBean) {
        AthenaTracker.trackSspReturn(adBeans, adError, impBean);
    }

    public void onAdListReceived(List<AdsDTO> adBeans) {
    }

    /**
     * Ads are ready to be shown (the splash pool's or the freshly cached ones).
     */
    public void onAdsReady(List<AdsDTO> adBeans) {
    }
}
