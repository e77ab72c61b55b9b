package com.cloud.hisavana.sdk.data.bean.response;

import java.util.List;

/**
 * The bid response for one placement: the ads it won with. loadAd(BidInfo) shows them with no ad
 * request.
 */
public class BidInfo {

    private List<AdsDTO> ads;

    public List<AdsDTO> getAds() {
        return ads;
    }

    public void setAds(List<AdsDTO> ads) {
        this.ads = ads;
    }
}
