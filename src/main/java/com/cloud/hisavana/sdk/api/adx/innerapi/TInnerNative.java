package com.cloud.hisavana.sdk.api.adx.innerapi;

import com.cloud.hisavana.sdk.api.adx.TNative;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;

/**
 * TSSP信息流接口
 */
public class TInnerNative extends TNative {

    /**
     * TSSP信息流广告接口，初始化广告对象
     * Instantiates a new ssp native ad.
     *
     * @param pid the pid
     */
    public TInnerNative(String pid) {
        super(pid);
    }

    public void setRequestType(int requestType) {
        adImpl.setRequestType(requestType);
    }

    /**
     * Loading by trigger id goes through loadAd(String), apart from the parent's loadAd(boolean)
     * and loadAd(BidInfo).
     */
    public void loadAd(String bidTriggerId) {
        adImpl.loadAd(bidTriggerId);
    }

    public void setAdSeatType(String mAdType) {
        adImpl.setAdSeatType(mAdType);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);     // 离线广告设置
    }

    public void setTriggerId(String id) {
        adImpl.setTriggerId(id);
    }

    /**
     * Validity is checked per TaNativeInfo through isAdValid(info), separate from isReady(info).
     */
    public boolean isAdValid(TaNativeInfo info) {
        return adImpl.isAdValid(info);
    }

    /**
     * 判断当前信息流广告是否正在加载
     *
     * @return true/false
     */
    public boolean isLoading() {
        // Reports loading in progress, distinct from isReady, which needs a concrete TaNativeInfo.
        return adImpl.isLoading();
    }

}
