/*
 * Loads one platform ad through a PlatformRequester and hands its media loading and showing to an
 * AdShowController. The requester reports through the inherited callback, so a response reaches
 * onAdsLoaded, which keeps the first ad as adBean and starts showController.load. tryShow then
 * calls showController.show once the ad is loaded, valid or a default ad, and not yet shown.
 * Price, rid and validity queries read adBean.
 */
package com.cloud.hisavana.sdk.loader.platform;

import com.cloud.hisavana.sdk.adx.PlatformRequester;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.common.adapter.AdLoader;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.loader.base.BaseAd;

import java.util.List;

public class PlatformAdLoader extends BaseAd {

    private AdsDTO adBean = null;
    private AdLoader requester;
    private AdShowController showController;

    public PlatformAdLoader(String placementId) {
        super(3, placementId);
        requester = new PlatformRequester(placementId);
        requester.setListener(callback);
        showController = new AdShowController(this);
    }

    @Override
    protected boolean canRequest() {
        // The base load calls this and only arms the timer when requester.loadAd returns true. It
        // uses requestId from requestAd and requestType from setRequestType.
        return requester.loadAd(requestId, requestType);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        requester.setPlacementId(placementId);
    }

    @Override
    protected void onAdsLoaded(List<AdsDTO> adBeanList) {
        // 处理服务端返回的数据
        adBean = adBeanList.get(0);
        if (adBean == null) {
            AdLogUtil.Log().d("ssp", "mAdBean is null,terminate flow");
            return;
        }
        AdLogUtil.Log().d("ssp", "loadPlatformAd on start load ad ");
        showController.load();
    }

    public boolean isAdValid() {
        //合法性
        return AdsConfig.isAdValid(adBean);
    }

    public double getFirstPrice() {
        if (adBean != null) {
            return adBean.getFirstPrice();
        }
        // Before any ad has arrived the price is 0.0, and getRid below returns "".
        return 0.00d;
    }

    public void setSecondPrice(double secondPrice) {
        if (adBean != null) {
            adBean.setSecondPrice(secondPrice);
        }
    }

    public String getRid() {
        if (adBean != null) {
            return adBean.getRid();
        }
        return "";
    }

    AdsDTO getAdBean() {
        return adBean;
    }

    AdLoader getRequester() {
        return requester;
    }

    public void tryShow() {
        Preconditions.checkIsOnMainThread();
        if (adBean == null) {
            AdLogUtil.Log().d("ssp", "adBean = null");
            return;
        }
        //合法性判断
        boolean isAdValid = isAdValid();
        //兜底广告判断
        if (defaultAd) {
            // A default ad skips the validity check but must still be loaded and not yet shown.
            isAdValid = true;
        }
        //有效性
        if (!isAdValid || adShown) {
            AdLogUtil.Log().d("ssp", "ad not condition to use");
            return;
        }
        if (adLoaded) {
            showController.show();
        }
    }

    public boolean isLoaded() {
        return adLoaded;
    }

    @Override
    public void cancelRequest() {
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                // The requester is destroyed first so it can send no further results into the
                // callback. Then the base state and request are cleared and the controller is
                // destroyed, all on the main thread.
                requester.destroy();
                PlatformAdLoader.super.cancelRequest();
                showController.destroy();
            }
        });
    }

    @Override
    public int getAdType() {
        return 3;
    }
}
