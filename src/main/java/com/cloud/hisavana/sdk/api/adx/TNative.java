package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.loader.nativead.NativeAdImpl;

import java.util.List;

/**
 * TBSP信息流接口
 */
public class TNative {
    /**
     * Final and set once in the constructor, so the null checks below never fail.
     */
    protected final NativeAdImpl adImpl;

    /**
     * TBSP信息流广告接口，初始化广告对象
     * Instantiates a new ssp native ad.
     *
     * @param pid the pid
     */
    public TNative(String pid) {
        adImpl = new NativeAdImpl(pid);
    }

    /**
     * 获取广告状态，0 表示可展示，-1 表示不可展示
     */
    @Deprecated
    public int getAdStatus(TaNativeInfo nativeInfo) {
        // Readiness is judged per TaNativeInfo, not per TNative. 0 means that info can be shown
        // and -1 means it cannot.
        if (null != adImpl && adImpl.isReady(nativeInfo)) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 离线广告使用
     * 是否是离线广告
     *
     * @param mIsOfflineAd 是否是离线广告
     */
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);     // 离线广告设置
    }

    /**
     * 竞价广告使用
     * 召回竞价价格
     */
    public void retrieveBid() {
        // Shares loadAd(boolean) with loadAd(); true is the bidding path and false the normal or
        // offline request.
        adImpl.loadAd(true);
    }

    /**
     * 竞价广告使用
     * 加载竞价广告
     *
     * @param bidInfo 竞价广告信息
     */
    public void loadAd(final BidInfo bidInfo) {
        if (null != adImpl) {
            adImpl.loadAd(bidInfo);
        }
    }

    /**
     * 设置广告ID
     *
     * @param mPid 广告ID
     */
    public void setPlacementId(String mPid) {
        adImpl.setPlacementId(mPid);
    }

    /**
     * 设置信息流展示个数
     *
     * @param mAdCount：信息流展示个数
     */
    public void setAdCount(int mAdCount) {
        // The count is passed on unchecked; no range is enforced at this level.
        adImpl.setAdCount(mAdCount);
    }

    /**
     * 设置信息流广告监听器
     *
     * @param mAdListener 信息流广告监听
     */
    public void setListener(@NonNull AdListener mAdListener) {
        adImpl.setListener(mAdListener);
    }

    /**
     * 非竞价广告 请求普通广告/离线广告 监听需要委托到{@link #setListener(AdListener)}
     */
    public void loadAd() {
        adImpl.loadAd(false);
    }

    /**
     * 判断当前信息流广告是否有可以展示
     *
     * @return true/false
     */
    public boolean isReady(TaNativeInfo nativeInfo) {
        // Same check as the deprecated getAdStatus, answered for the given info only.
        return adImpl.isReady(nativeInfo);
    }

    /**
     * 将信息流视图注册到TNative对象
     *
     * @param viewGroup    广告容器
     * @param clickViews   list of clickable customer native views
     * @param nativeAdInfo TaNativeInfo
     */
    public void registerViews(@NonNull ViewGroup viewGroup, List<View> clickViews, TaNativeInfo nativeAdInfo) {
        adImpl.registerViews(viewGroup, clickViews, nativeAdInfo);
    }

    public AAdChoicesView getAdChoicesView(Context context, TaNativeInfo info) {
        return adImpl.getAdChoicesView(context, info);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        adImpl.destroy();
    }
}
