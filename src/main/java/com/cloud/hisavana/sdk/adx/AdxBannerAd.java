/*
 * Banner loader: AdxBaseAd does all the work, with the requested ad type set to 2.
 */
package com.cloud.hisavana.sdk.adx;

import com.cloud.hisavana.sdk.adx.base.AdxBaseAd;
import com.cloud.hisavana.sdk.common.adapter.BannerAdapter;

/**
 * AdX的Banner模块
 */
public class AdxBannerAd extends AdxBaseAd implements BannerAdapter {

    public AdxBannerAd(String placementId) {
        super(placementId, 2);
    }

}
