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
        adImpl.b(requestType);
    }

    /**
     * Same call as the parent, so the override keeps its behavior.
     */
    @Override
    public double getBidPrice() {
        return adImpl.g();
    }

    public void setSecondPrice(double secondPrice) {
        adImpl.a(secondPrice);
    }

    /**
     * Loading by trigger id goes through c(String), apart from both parent loadAd variants.
     */
    public void loadAd(String bidTriggerId) {
        adImpl.c(bidTriggerId);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.a(mIsOfflineAd);
    }

    public boolean isAdValid() {
        return adImpl.f();
    }

    /**
     * 判断是否请求广告，true已经请求
     *
     * @return true/false：true表示请求，false表示没有请求
     */
    public boolean isLoaded() {
        // Uses j(), a different check from isReady's k(), so loaded and ready are not the same
        // state.
        return adImpl.j();
    }
}
