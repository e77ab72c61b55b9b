/*
 * Splash ad view: a RelativeLayout that places one inner container filling itself and hands it to
 * a SplashAd, which renders into it. Each configuration and load call is forwarded to that
 * SplashAd. Views built from XML start with an empty placement id, so setPlacementId must run
 * before loading. show requires the main thread.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.splash.SplashAd;

/**
 * 开屏广告
 */
public class ASplash extends RelativeLayout {
    private SplashAd splashAd = null;
    /**
     * Inner layout that SplashAd draws into, kept separate from this view's own children.
     */
    private RelativeLayout container = null;

    public ASplash(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    public ASplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML inflation supplies no placement id, so an empty one is used until setPlacementId.
        initAd(context, "");
    }

    public ASplash(Context context, String placementId) {
        super(context, null);
        initAd(context, placementId);
    }

    private void initAd(Context context, String placementId) {
        container = new RelativeLayout(getContext());
        // Added at full width and height so the ad fills this view.
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        splashAd = new SplashAd(context, container, placementId);
    }

    /**
     * 开屏广告ID
     * @param placementId ad id
     */
    public void setPlacementId(String placementId) {
        splashAd.setPlacementId(placementId);
    }

    public void setRequestType(int pRequestType) {
        splashAd.setRequestType(pRequestType);
    }

    /**
     * 设置是否是默认广告
     */
    public void setDefaultAd(boolean isDefaultAd) {
        splashAd.setDefaultAd(isDefaultAd);
    }


    /**
     * 设置按下跳过后是否打开落地页
     */
    public void setAllowSkipOut(boolean pIsOpenDpl) {
        // Maps the skip-out flag to SplashAd's allow-jump setting.
        splashAd.setAllowJump(pIsOpenDpl);
    }

    public void setSkipListener(OnSkipListener listener) {
        splashAd.setSkipListener(listener);
    }

    /**
     * 请求参数
     *
     * @param adRequest 请求信息
     */
    public void setAdRequest(@NonNull TaRequest adRequest) {
        splashAd.setRequest(adRequest);
    }
    /**
     * 加载广告
     *
     * @param pRid adx服务器返回Id
     */
    public void loadAd(String pRid) {
        splashAd.loadAd(pRid);
    }
    public boolean isAdValid() {
        return splashAd.isAdValid();
    }

    /**
     * 获得竞价信息中的价格
     *
     * @return double price
     */
    public double getBidPrice() {
        // The bid price is the SplashAd's first price; setSecondPrice returns the second price to
        // it.
        return splashAd.getFirstPrice();
    }

    public void setSecondPrice(double pPrice) {
        splashAd.setSecondPrice(pPrice);
    }

    public String getDefaultAdRequestId() {
        return splashAd.getRid();
    }


    public void show() {
        // The main-thread check runs before SplashAd shows, since the ad touches views.
        Preconditions.checkIsOnMainThread();
        splashAd.showAd();
    }

    public void destroy() {
        // Releases the SplashAd; the view itself stays attached.
        splashAd.destroy();
    }
}
