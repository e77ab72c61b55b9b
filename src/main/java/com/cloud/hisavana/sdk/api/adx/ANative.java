/*
 * Public native ad handle that forwards each call to one NativeAdImpl built from the placement id.
 * Load-time settings go in first, then loadAd; the returned TaNativeInfo items are passed back in
 * for validity checks, media download, view registration and the ad-choices view. destroy releases
 * the underlying request.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.loader.nativead.NativeAdImpl;

import java.util.List;

public class ANative {
    /**
     * Every method delegates here; the wrapper keeps no state of its own.
     */
    private NativeAdImpl nativeAd;

    public ANative(String pPlacementId) {
        nativeAd = new NativeAdImpl(pPlacementId);
    }

    /**
     * 设置广告位id
     *
     * @param pPlacementId id
     */
    public void setPlacementId(String pPlacementId) {
        nativeAd.setPlacementId(pPlacementId);
    }

    /**
     * 设置请求类型
     */
    public void setRequestType(int pRequestType) {
        nativeAd.setRequestType(pRequestType);
    }

    public void setDefaultAd(boolean isDefaultAd) {
        nativeAd.setDefaultAd(isDefaultAd);
    }

    /**
     * 是否请求多广告
     *
     * @param pAdCount 广告数量
     */
    public void setAdCount(int pAdCount) {
        // The count is handed to NativeAdImpl before loading, so it has to be set before loadAd to
        // apply.
        nativeAd.setAdCount(pAdCount);
    }

    /**
     * 请求参数
     *
     * @param taRequest 请求信息
     */
    public void setAdRequest(@NonNull TaRequest taRequest) {
        nativeAd.setRequest(taRequest);
    }

    /**
     * 加载广告
     *
     * @param pRid adx服务器返回Id
     */
    public void loadAd(String pRid) {
        nativeAd.loadAd(pRid);
    }

    /**
     * @param nativeInfo 原生广告信息类
     * @return true 广告有效 false 广告无效
     */
    public boolean isAdValid(TaNativeInfo nativeInfo) {
        // Validity is judged per ad object, since one request can yield several ads.
        return nativeAd.isAdValid(nativeInfo);
    }

    public boolean isLoading() {
        return nativeAd.isLoading();
    }

    public void downloadMedia(TaNativeInfo pNativeInfo) {
        // Media is fetched for one given ad, not for the whole request.
        nativeAd.downloadMedia(pNativeInfo);
    }


    /**
     * 注册点击事件
     *
     * @param pCloseAndDownLoadViews 监听关闭按钮
     */
    public void registerViews(@NonNull ViewGroup pViewGroup, List<View> pCloseAndDownLoadViews, TaNativeInfo pNativeInfo) {
        // The view group and the close and download views are bound to that single ad's click
        // handling.
        nativeAd.registerViews(pViewGroup, pCloseAndDownLoadViews, pNativeInfo);
    }


    public AAdChoicesView getAdChoicesView(Context pContext, TaNativeInfo pNativeInfo) {
        // The choices view is built for the given context and ad.
        return nativeAd.getAdChoicesView(pContext, pNativeInfo);
    }

    /**
     * 销毁请求 释放资源
     */
    public void destroy() {
        // After this the NativeAdImpl is released, so the handle should not be reused.
        nativeAd.destroy();
    }
}
