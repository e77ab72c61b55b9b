package com.cloud.hisavana.sdk.api.adx.innerapi;

import android.content.Context;
import android.util.AttributeSet;

import com.cloud.hisavana.sdk.api.adx.TSplashView;
import com.cloud.hisavana.sdk.api.request.AdRequest;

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

    /**
     * Splash maps request type to a(int), while the other inner types use b(int). Implementation
     * method names differ per ad type, so calls cannot be copied between these classes.
     */
    public void setRequestType(int requestType) {
        adImpl.a(requestType);
    }

    public void setAdRequest(AdRequest adRequest) {
        adImpl.a(adRequest);
    }

    public void loadAd(String bidTriggerId) {
        // a(String) is used for loading by trigger id, whereas setTriggerId uses c(String); keep
        // the two apart.
        adImpl.a(bidTriggerId);
    }

    /**
     * Gets bid price.
     *
     * @return the bid price
     */
    @Override
    public double getBidPrice() {
        return adImpl.k();
    }

    public void setSecondPrice(double secondPrice) {
        adImpl.a(secondPrice);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        // Same b(boolean) call as the parent, so the override keeps its behavior.
        adImpl.b(mIsOfflineAd);
    }

    public void setTriggerId(String id) {
        adImpl.c(id);
    }

    public boolean isAdValid() {
        // Uses j(), a different call from isReady's b(), so valid and ready can differ.
        return adImpl.j();
    }

    /**
     * 设置是否可以点击跳走
     *
     * @param isOpenDpl 是否允许跳出
     */
    public void setAllowSkipOut(boolean isOpenDpl) {
        // The isOpenDpl flag is forwarded unchanged as the allow-skip-out setting.
        adImpl.c(isOpenDpl);
    }
}
