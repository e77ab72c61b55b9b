package com.cloud.hisavana.sdk.api.adx.innerapi;

import com.cloud.hisavana.sdk.api.adx.TInterstitial;

/**
 * 插屏广告接口
 */
public class TInnerInterstitial extends TInterstitial {

    /**
     * SDK插屏广告接口，初始化广告对象
     * Instantiates a new Ssp interstitial.
     *
     * @param pId the p id
     */
    public TInnerInterstitial(String pId) {
        super(pId);
    }

    public void setRequestType(int requestType) {
        adImpl.setRequestType(requestType);
    }

    @Override
    public double getBidPrice() {
        return adImpl.getFirstPrice();
    }

    public void setSecondPrice(double secondPrice) {
        adImpl.setSecondPrice(secondPrice);
    }

    /**
     * Loading by trigger id goes through requestAd(String), apart from both parent loadAd variants.
     */
    public void loadAd(String bidTriggerId) {
        adImpl.requestAd(bidTriggerId);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);
    }

    public boolean isAdValid() {
        return adImpl.isAdValid();
    }

    /**
     * 判断是否请求广告，true已经请求
     *
     * @return true/false：true表示请求，false表示没有请求
     */
    public boolean isLoaded() {
        // Loaded only, where isReady also needs the ad valid.
        return adImpl.isLoaded();
    }
}
