package com.cloud.hisavana.sdk.api.adx.innerapi;

import android.content.Context;
import android.util.AttributeSet;

import com.cloud.hisavana.sdk.api.adx.TSplashView;
import com.cloud.hisavana.sdk.api.listener.TaRequest;

/**
 * 开屏广告View
 */
public class TInnerSplashView extends TSplashView {

    /**
     * 引用开屏广告布局
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TInnerSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 引用开屏广告布局
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr attribute string
     */
    public TInnerSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化开屏广告
     *
     * @param context       the context
     * @param mSlotAdSource 广告位  子广告位
     */
    public TInnerSplashView(Context context, String mSlotAdSource) {
        super(context, mSlotAdSource);
    }

    public void setRequestType(int requestType) {
        adImpl.setRequestType(requestType);
    }

    public void setAdRequest(TaRequest adRequest) {
        adImpl.setRequest(adRequest);
    }

    public void loadAd(String bidTriggerId) {
        // Loads with this id now, whereas setTriggerId keeps an id for the next loadAd().
        adImpl.loadAd(bidTriggerId);
    }

    /**
     * Gets bid price.
     *
     * @return the bid price
     */
    @Override
    public double getBidPrice() {
        return adImpl.getFirstPrice();
    }

    public void setSecondPrice(double secondPrice) {
        adImpl.setSecondPrice(secondPrice);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);
    }

    public void setTriggerId(String id) {
        adImpl.setTriggerId(id);
    }

    public boolean isAdValid() {
        // Valid only, where isReady also needs the ad loaded.
        return adImpl.isAdValid();
    }

    /**
     * 设置是否可以点击跳走
     *
     * @param isOpenDpl 是否允许跳出
     */
    public void setAllowSkipOut(boolean isOpenDpl) {
        adImpl.setAllowJump(isOpenDpl);
    }
}
