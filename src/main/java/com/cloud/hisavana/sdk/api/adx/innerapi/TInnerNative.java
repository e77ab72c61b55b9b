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
        adImpl.b(requestType);
    }

    /**
     * Loading by trigger id goes through c(String), apart from the parent's b(boolean) and
     * a(BidInfo).
     */
    public void loadAd(String bidTriggerId) {
        adImpl.c(bidTriggerId);
    }

    public void setAdSeatType(String mAdType) {
        adImpl.d(mAdType);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.a(mIsOfflineAd);     // 离线广告设置
    }

    public void setTriggerId(String id) {
        adImpl.b(id);
    }

    /**
     * Validity is checked per TaNativeInfo through b(info), separate from isReady's c(info).
     */
    public boolean isAdValid(TaNativeInfo info) {
        return adImpl.b(info);
    }

    /**
     * 判断当前信息流广告是否正在加载
     *
     * @return true/false
     */
    public boolean isLoading() {
        // Reports loading in progress, distinct from isReady, which needs a concrete TaNativeInfo.
        return adImpl.e();
    }

}
