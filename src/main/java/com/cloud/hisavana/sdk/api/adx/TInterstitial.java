package com.cloud.hisavana.sdk.api.adx;

import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.loader.platform.PlatformAdLoader;

/**
 * 插屏广告接口
 */
public class TInterstitial {
    /**
     * Not final and protected, so a subclass can replace it. Only the constructor assigns it here,
     * and only some methods check it for null.
     */
    protected PlatformAdLoader adImpl;

    /**
     * SDK插屏广告接口，初始化广告对象
     * Instantiates a new Ssp interstitial.
     *
     * @param pId the p id
     */
    public TInterstitial(String pId) {
        adImpl = new PlatformAdLoader(pId);
    }


    /**
     * 是否是离线广告
     *
     * @return the boolean
     */
    public boolean isOfflineAd() {
        return null != adImpl && adImpl.isOfflineAd();
    }

    /**
     * 获取广告状态
     *
     * @deprecated use {@link TInterstitial#isReady()} replace
     */
    @Deprecated
    public int getAdStatus() {
        // Same call as isReady, so 0 means ready and -1 means not ready.
        if (null != adImpl && adImpl.isLoaded() && adImpl.isAdValid()) {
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
        adImpl.setOfflineAd(mIsOfflineAd);
    }

    /**
     * 竞价广告使用
     * 获取竞拍价
     *
     * @return bid price
     */
    public double getBidPrice() {
        return adImpl.getFirstPrice();
    }

    /**
     * 竞价广告使用
     * 召回竞价价格
     */
    public void retrieveBid() {
        // Shares loadAd(boolean) with loadAd(); true selects bidding and false the normal or offline
        // request.
        adImpl.loadAd(true);
    }

    /**
     * 竞价广告使用
     * 加载竞价广告
     *
     * @param bidInfo 竞价广告
     */
    public void loadAd(final BidInfo bidInfo) {
        if (null != adImpl) {
            adImpl.loadAd(bidInfo);
        }
    }

    /**
     * Sets placement id.
     *
     * @param mPid 子广告位ID
     */
    public void setPlacementId(String mPid) {
        adImpl.setPlacementId(mPid);
    }

    /**
     * 设置广告监听器
     *
     * @param mAdListener AdListener
     */
    public void setListener(AdListener mAdListener) {
        adImpl.setListener(mAdListener);
    }

    /**
     * 设置广告请求参数
     *
     * @param mAdRequest TaRequest
     */
    public void setRequest(TaRequest mAdRequest) {
        adImpl.setRequest(mAdRequest);
    }

    public int getFillAdType(){
        return adImpl.getFillAdType();
    }

    /**
     * 非竞价广告 请求普通广告/离线广告 监听需要委托到{@link #setListener(AdListener)}
     */
    public void loadAd() {
        adImpl.loadAd(false);
    }

    /**
     * 展示插屏广告
     */
    public void show() {
        // Showing goes through tryShow(), a separate call from the readiness check. Callers check
        // isReady first.
        adImpl.tryShow();
    }

    /**
     * 判断是否有广告可以展示
     *
     * @return true/false
     */
    public boolean isReady() {
        return adImpl.isLoaded() && adImpl.isAdValid();
    }

    /**
     * Destroy.
     */
    public void destroy() {
        adImpl.cancelRequest();
    }


    /**
     * 设置触发ID
     *
     * @param id trigger ID
     */
    public void setTriggerId(String id) {
        adImpl.setTriggerId(id);
    }

}
