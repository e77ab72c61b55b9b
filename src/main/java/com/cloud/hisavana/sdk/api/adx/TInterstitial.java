package com.cloud.hisavana.sdk.api.adx;

import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.request.AdRequest;
import com.cloud.hisavana.sdk.b.d.b;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

/**
 * 插屏广告接口
 */
public class TInterstitial {
    /**
     * Not final and protected, so a subclass can replace it. Only the constructor assigns it here,
     * and only some methods check it for null.
     */
    protected b adImpl;

    /**
     * SDK插屏广告接口，初始化广告对象
     * Instantiates a new Ssp interstitial.
     *
     * @param pId the p id
     */
    public TInterstitial(String pId) {
        adImpl = new b(pId);
    }


    /**
     * 是否是离线广告
     *
     * @return the boolean
     */
    public boolean isOfflineAd() {
        return null != adImpl && adImpl.e();
    }

    /**
     * 获取广告状态
     *
     * @deprecated use {@link TInterstitial#isReady()} replace
     */
    @Deprecated
    public int getAdStatus() {
        // Same call as isReady, so 0 means ready and -1 means not ready.
        if (null != adImpl && adImpl.k()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 设置是否是离线广告
     *
     * @param mIsOfflineAd 是否是离线广告
     */
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.a(mIsOfflineAd);
    }

    /**
     * 竞价广告使用
     * 获取竞拍价
     *
     * @return bid price
     */
    public double getBidPrice() {
        return adImpl.g();
    }

    /**
     * 竞价广告使用
     * 召回竞价价格
     */
    public void retrieveBid() {
        // Shares b(boolean) with loadAd(); true selects bidding and false the normal or offline
        // request.
        adImpl.b(true);
    }

    /**
     * 竞价广告使用
     * 加载竞价广告
     *
     * @param bidInfo 竞价广告
     */
    public void loadAd(final BidInfo bidInfo) {
        if (null != adImpl) {
            adImpl.a(bidInfo);
        }
    }

    /**
     * Sets placement id.
     *
     * @param mPid 子广告位ID
     */
    public void setPlacementId(String mPid) {
        adImpl.a(mPid);
    }

    /**
     * 设置广告监听器
     *
     * @param mAdListener AdListener
     */
    public void setListener(AdListener mAdListener) {
        adImpl.a(mAdListener);
    }

    /**
     * 设置广告请求参数
     *
     * @param mAdRequest AdRequest
     */
    public void setRequest(AdRequest mAdRequest) {
        adImpl.a(mAdRequest);
    }

    public int getFillAdType(){
        return adImpl.w();
    }

    /**
     * 非竞价广告 请求普通广告/离线广告 监听需要委托到{@link #setListener(AdListener)}
     */
    public void loadAd() {
        adImpl.b(false);
    }

    /**
     * 展示插屏广告
     */
    public void show() {
        // Showing goes through i(), a separate call from the readiness check k(). Callers check
        // isReady first.
        adImpl.i();
    }

    /**
     * 判断是否有广告可以展示
     *
     * @return true/false
     */
    public boolean isReady() {
        return adImpl.k();
    }

    /**
     * Destroy.
     */
    public void destroy() {
        adImpl.b();
    }


    /**
     * 设置触发ID
     *
     * @param id trigger ID
     */
    public void setTriggerId(String id) {
        adImpl.b(id);
    }

}
