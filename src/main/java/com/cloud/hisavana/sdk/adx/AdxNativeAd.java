/*
 * Native loader built on AdxBaseAd with ad type 1; it exposes the count and seat-type setters and
 * turns received AdsDTO lists into TaNativeInfo objects through AdClickHandler.
 */
package com.cloud.hisavana.sdk.adx;

import com.cloud.hisavana.sdk.adx.base.AdClickHandler;
import com.cloud.hisavana.sdk.adx.base.AdxBaseAd;
import com.cloud.hisavana.sdk.common.adapter.NativeAdapter;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;

/**
 * AdX的Native模块
 */
public class AdxNativeAd extends AdxBaseAd implements NativeAdapter{

    public AdxNativeAd(String placementId) {
        super(placementId, 1);
    }

    @Override
    public void setAdCount(int count) {
        // The base class clamps the count to 1..5.
        super.setAdCount(count);
    }

    public void setAdSeatType(String adSeatType) {
        this.adSeatType = adSeatType;
    }

    @Override
    public List<TaNativeInfo> toNativeInfos(List<AdsDTO> mAdBeans) {
        // Null input yields null rather than an empty list.
        List<TaNativeInfo> ts = null;
        if(mAdBeans != null){
            ts = AdClickHandler.convertToNativeInfos(mAdBeans);
        }
        return ts;
    }

}
