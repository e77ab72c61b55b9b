package com.cloud.hisavana.sdk.adx;

import com.cloud.hisavana.sdk.adx.base.AdxBaseAd;

/**
 * AdX的插屏模块
 */
public class PlatformRequester extends AdxBaseAd {

    public PlatformRequester(String placementId) {
        // Ad type 3 is sent as adt and must match the codeSeatType of the response.
        super(placementId, 3);
    }

}
