/*
 * Subclass of TSplash that adds request, bidding and default-ad settings by forwarding each call
 * directly to the SplashAd held in the parent's protected splashImpl field. The parent
 * constructors create that SplashAd, so these methods can be called on any constructed instance.
 */
package com.cloud.hisavana.sdk.api.adx.innerapi;

import android.content.Context;
import android.util.AttributeSet;

import com.cloud.hisavana.sdk.api.adx.TSplash;
import com.cloud.hisavana.sdk.api.listener.TaRequest;

/**
 * Exposes internal settings of the shared SplashAd that TSplash does not offer publicly.
 */
public class TInnerSplash extends TSplash {

    public TInnerSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TInnerSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TInnerSplash(Context context, String placementId) {
        super(context, placementId);
    }

    public void setRequestType(int requestType) {
        splashImpl.setRequestType(requestType);
    }

    /**
     * 是否默认广告
     *
     * @param isDefaultAd
     */
    public void setDefaultAd(boolean isDefaultAd) {
        splashImpl.setDefaultAd(isDefaultAd);
    }

    /**
     * @param adRequest
     */
    public void setAdRequest(TaRequest adRequest) {
        splashImpl.setRequest(adRequest);
    }

    /**
     * 请求ID
     *
     * @param requestId
     */
    public void setRequestId(String requestId) {
        // The request id is passed to SplashAd as its trigger id.
        splashImpl.setTriggerId(requestId);
    }

    /**
     * Uses SplashAd's String overload instead of the parent's loadAd(false) call.
     */
    public void loadAd(String requestId) {
        splashImpl.loadAd(requestId);
    }

    /**
     * The bid price reported is SplashAd's first price.
     */
    public double getBidPrice() {
        return splashImpl.getFirstPrice();
    }

    /**
     * 设置竞价结果
     *
     * @param secondPrice
     */
    public void setSecondPrice(double secondPrice) {
        splashImpl.setSecondPrice(secondPrice);
    }

    /**
     * @return ads请求id
     */
    public String getDefaultAdRequestId() {
        return splashImpl.getRid();
    }
}
