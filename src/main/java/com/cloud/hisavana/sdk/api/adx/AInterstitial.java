/*
 * Public interstitial ad handle that forwards every call to a single PlatformAdLoader created in
 * the constructor, adding no state or checks of its own.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.support.annotation.NonNull;

import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.loader.platform.PlatformAdLoader;

public class AInterstitial {
    /**
     * Created once per instance; setPlacementId changes its id rather than replacing it.
     */
    private PlatformAdLoader interstitialAd = null;

    /**
     * 创建对象
     *
     * @param pPlacementId id
     */
    public AInterstitial(String pPlacementId) {
        interstitialAd = new PlatformAdLoader(pPlacementId);
    }

    /**
     * 设置是否是默认广告
     */
    public void setDefaultAd(boolean isDefaultAd) {
        interstitialAd.setDefaultAd(isDefaultAd);
    }


    /**
     * 设置广告位id
     *
     * @param pPlacementId id
     */
    public void setPlacementId(String pPlacementId) {
        interstitialAd.setPlacementId(pPlacementId);
    }

    public void setRequestType(int pRequestType) {
        interstitialAd.setRequestType(pRequestType);
    }

    /**
     * 请求参数
     *
     * @param taRequest 请求信息
     */
    public void setAdRequest(@NonNull TaRequest taRequest) {
        interstitialAd.setRequest(taRequest);
    }

    /**
     * 获得竞价信息中的价格
     */
    public double getBidPrice() {
        // The bid price is the loader's first price; setSecondPrice passes the second price back
        // to the same loader.
        return interstitialAd.getFirstPrice();
    }

    public void setSecondPrice(double pPrice) {
        interstitialAd.setSecondPrice(pPrice);
    }

    public String getDefaultAdRequestId() {
        // Returns the request id held by the loader, the same id kind passed into loadAd.
        return interstitialAd.getRid();
    }

    public boolean isAdValid() {
        return interstitialAd.isAdValid();
    }

    /**
     * 加载广告
     *
     * @param pRid adx服务器返回Id
     */
    public void loadAd(String pRid) {
        interstitialAd.requestAd(pRid);
    }

    public void show() {
        // Showing goes through tryShow, so the loader decides whether an ad is ready; isLoaded can
        // be checked first.
        interstitialAd.tryShow();
    }

    /**
     * 广告是否准备好了
     */
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    public void destroy() {
        // Destroy only cancels the pending request through the loader.
        interstitialAd.cancelRequest();
    }
}
