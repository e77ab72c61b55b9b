/*
 * Runs one ad load at a time and passes its events from the shared callback to the listener held
 * in request, tracking progress in requestStep (1 requesting, 2 ad data received and media
 * loading, 3 done). A network load asks the subclass's canRequest and, if that returns true, arms
 * a RunTimer with the request's schedule time. Offline, bid and default ads skip the network and
 * the timer. Offline and bid ads still enter through callback.onAdResponse; default ads go
 * straight to onAdsLoaded. Once the timer fires, timedOut makes the callback drop later responses,
 * media results and errors. Subclasses hook in by overriding the empty onXxx methods, canRequest
 * and getAdType.
 */
package com.cloud.hisavana.sdk.loader.base;

import android.support.annotation.NonNull;

import com.cloud.hisavana.sdk.adx.base.AdxAdCache;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.common.util.RunTimer;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.loader.util.NativeInfoFilter;
import com.cloud.hisavana.sdk.offline.OffLineManager;
import com.transsion.core.utils.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAd {
    protected String placementId;
    protected int requestType;
    protected boolean defaultAd = false;

    /**
     * Armed by startTimer with timeOutCallback, which leads to handleTimeOut. Every media-loaded
     * or error result in the callback resets it, and so do markAdReady and cancelRequest.
     */
    private RunTimer timer = new RunTimer();
    // 标记是否请求超时
    protected boolean timedOut = false;
    /**
     * Replaced by setRequest, setListener and setScheduleTime, and set to null by cancelRequest,
     * so every listener call below checks both the request and its listener for null.
     */
    protected TaRequest request = new TaRequest.TaRequestBuild().build();
    protected String rid = "";

    // 请求阶段 1:请求中 2:已获取广告数据,请求素材中 3:完成
    protected int requestStep = 1;

    public String sdkVersion = "";

    protected boolean adLoaded = false;
    protected boolean adShown = false;
    public boolean adClicked = false;

    protected boolean oneByOne = false;
    protected String requestId;

    /**
     * Decides in loadAd(boolean) whether a non-bidding load is served from the offline cache
     * instead of the network.
     */
    private boolean offlineAd = false;
    /**
     * Where the current ad came from: 0 none, 1 network, 2 offline.
     */
    private int fillAdType = 0;
    private String triggerId;

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    protected abstract boolean canRequest();

    /**
     * @return 广告类型
     */
    public abstract int getAdType();

    public void setDefaultAd(boolean defaultAd) {
        this.defaultAd = defaultAd;
    }

    /**
     * Handed to requesters and to serveOfflineAd and serveBidAds. The response, media and error
     * handlers ignore events once timedOut is set. The click, choice, close, show and
     * media-download handlers are not gated by timedOut.
     */
    protected AdListener callback = new AdListener() {
        @Override
        public void onAdResponse(List<AdsDTO> adBeanList) {
            // Stamps the first ad's impression bean with the timeout flag (1 or 0) before the base
            // listener runs, so that handling sees the flag even when the response is dropped just
            // below.
            if (null != adBeanList && adBeanList.size() > 0 &&
                adBeanList.get(0) != null && adBeanList.get(0).getImpBeanRequest() != null) {
                adBeanList.get(0).getImpBeanRequest().isTimeOut = timedOut ? 1 : 0;
            }
            super.onAdResponse(adBeanList);

            if (timedOut) {
                AdLogUtil.Log().d("ssp", "Request time out");
                return;
            }
            if (adBeanList == null || adBeanList.size() <= 0) {
                AdLogUtil.Log().d("ssp", "adList is empty");
                return;
            }
            // For example, a first ad marked offline gives 2; a network ad, or a null first
            // element, gives 1.
            fillAdType = adBeanList.get(0) != null && adBeanList.get(0).isOffLineAd() ? 2 : 1;
            // The subclass hook runs before rid and requestStep are updated, so it still sees the
            // previous rid.
            onAdsLoaded(adBeanList);
            // 保存rid
            if (adBeanList.get(0) != null) {
                rid = adBeanList.get(0).getRid();
                //下一步准备请求素材
                requestStep = 2;
            }
        }

        @Override
        public void onAdListReceived(List<AdsDTO> adBeans) {
            if (timedOut) {
                AdLogUtil.Log().d("ssp", "Request time out");
                return;
            }
            onAdsFetched(adBeans);
        }

        @Override
        public void onAdLoaded() {
            // 素材加载完成
            if (timedOut) {
                AdLogUtil.Log().d("ssp", "Request time out");
                return;
            }
            // Cancels the pending timeout now that media has arrived, so the timer cannot fire
            // after success.
            if (timer != null) {
                timer.resetTimerTask();
            }
            // The hook runs before requestStep and adLoaded change, so inside onLoaded adLoaded
            // still holds its old value.
            BaseAd.this.onLoaded();

            // 素材请求完成
            requestStep = 3;
            adLoaded = true;
            if (request != null && request.getListener() != null) {
                AdLogUtil.Log().d("ssp", "onAdLoaded");
                request.getListener().onAdLoaded();
            }

        }

        @Override
        public void onAdLoaded(List<TaNativeInfo> nativeInfos) {
            // 素材加载完成
            if (timedOut) {
                AdLogUtil.Log().d("ssp", "Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }

            BaseAd.this.onNativeLoaded(nativeInfos);

            StringBuilder icon = new StringBuilder();
            StringBuilder image = new StringBuilder();

            String mime = "1";
            // A null list is walked as an empty one, so the flags stay empty and mime stays "1".
            for (TaNativeInfo nativeInfo : nativeInfos != null ? nativeInfos : Collections.<TaNativeInfo>emptyList()) {
                if (nativeInfo != null) {
                    icon.append(nativeInfo.getIconImage() != null && nativeInfo.getIconImage().isCached() ? "1" : "0");
                    image.append(nativeInfo.getImage() != null && nativeInfo.getImage().isCached() ? "1" : "0");
                    // mime ends up as the last non-null info's image mime, or "1" if that info has
                    // no image.
                    mime = nativeInfo.getImage() != null ? nativeInfo.getImage().getMime() + "" : "1";
                    AdLogUtil.Log().d("ssp", "Track_native_fill=" + mime);
                }
            }

            // 素材请求完成
            requestStep = 3;
            adLoaded = true;
            if (request != null && request.getListener() != null) {
                if (nativeInfos != null) {
                    AdLogUtil.Log().d("ssp", "onAdLoaded TadNativeInfos size is:=" + nativeInfos.size());
                    // The listener gets only the non-null infos. When nativeInfos is null or holds
                    // only nulls it gets no call at all, although adLoaded has already been set to
                    // true.
                    List<TaNativeInfo> adInfos = NativeInfoFilter.filterNonNull(nativeInfos);
                    if (adInfos != null && adInfos.size() > 0) {
                        request.getListener().onAdLoaded(adInfos);
                    }
                }
            }

        }

        @Override
        public void onError(TaErrorCode adError) {
            if (timedOut) {
                AdLogUtil.Log().d("ssp", "Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }

            BaseAd.this.onLoadError(adError);
            // 素材请求完成
            requestStep = 3;
            if (request != null && request.getListener() != null) {
                AdLogUtil.Log().d("ssp", "adError\uff1a=" + adError.getErrorMessage());
                request.getListener().onError(adError);
            }
        }

        @Override
        public void onAdResponseError(List<AdsDTO> adBeans, TaErrorCode adError, AdxImpBean adxImpBean) {
            // Stamps the timeout flag before the base handling, then goes through this listener's
            // own onError, which still drops the error when timed out.
            adxImpBean.isTimeOut = timedOut ? 1 : 0;
            super.onAdResponseError(adBeans, adError, adxImpBean);
            onError(adError);

        }

        @Override
        public void onAdClicked(DownUpPointBean pointBean) {
            BaseAd.this.onAdClick();
            adClicked = true;
            if (request != null && request.getListener() != null) {
                AdLogUtil.Log().d("ssp", "onAdClicked");
                request.getListener().onAdClicked(pointBean);
            }
        }

        @Override
        public void onAdChoiceClick() {
            adClicked = true;
            if (request != null && request.getListener() != null) {
                AdLogUtil.Log().d("ssp", "onAdClicked");
                request.getListener().onAdChoiceClick();
            }
        }

        @Override
        public void onAdClosed() {
            BaseAd.this.onClosed();
            if (request != null && request.getListener() != null) {
                AdLogUtil.Log().d("ssp", "onAdClosed");
                request.getListener().onAdClosed();
            }
        }

        @Override
        public void onAdShow() {
            BaseAd.this.onShown();
            // adShown lets the listener's onAdShow fire once per load, while the onShown hook runs
            // on every show event; resetState clears it for the next load.
            if (request != null && request.getListener() != null && !adShown) {
                adShown = true;
                AdLogUtil.Log().d("ssp", "onAdShow");
                request.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            // Reached from timeOutCallback when the RunTimer expires.
            BaseAd.this.handleTimeOut();
        }

        @Override
        public void onMediaDownloaded(TaNativeInfo adInfo) {
            if (request != null && request.getListener() != null) {
                AdLogUtil.Log().d("ssp", "onMediaDownloaded");
                request.getListener().onMediaDownloaded(adInfo);
            }
        }
    };

    protected void onAdClick() {
    }

    protected void onLoaded() {
    }

    protected void onNativeLoaded(List<TaNativeInfo> nativeInfos) {
    }

    protected void onClosed() {
    }

    /**
     * 处理超时回调
     */
    protected void handleTimeOut() {
        // Set first so that any response, media result or error arriving later is ignored. It
        // stays true until resetState or startTimer clears it.
        timedOut = true;
        // 素材请求完成
        requestStep = 3;
        if (request != null && request.getListener() != null) {
            AdLogUtil.Log().d("ssp", "onTimeOut");
            request.getListener().onTimeOut();
        }
    }

    protected void onAdsFetched(List<AdsDTO> adBeans) {
    }

    protected void onLoadError(TaErrorCode adError) {
    }

    protected void onShown() {
    }

    /**
     * 广告数据返回后的处理
     */
    protected void onAdsLoaded(List<AdsDTO> adBeanList) {

    }

    /**
     * Links the RunTimer to the callback, so a timeout goes through callback.onTimeOut and then
     * handleTimeOut.
     */
    private RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {

        @Override
        public void onTimeOut() {
            if (callback != null) {
                callback.onTimeOut();
            }
        }
    };

    public BaseAd(int adType, String adId) {
        this.placementId = adId;
        sdkVersion = "1.4.1.9";
    }

    public AdListener getCallback() {
        return callback;
    }

    public void setRequest(@NonNull TaRequest request) {
        this.request = request;
    }

    public void requestAd(String requestId) {
        // Stored before posting to the main thread so that canRequest, run later from load, can
        // use it.
        this.requestId = requestId;
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                if (defaultAd) {
                    loadDefaultAd();
                } else {
                    load();
                }
            }
        });
    }

    public void load() {
        // With no network the error goes through callback.onError, which resets the timer and
        // calls onLoadError. No timer is armed and earlier state is not reset.
        if (!NetUtil.checkNetworkState()) {
            if (callback != null) {
                callback.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
        // State is reset and the timer armed only when canRequest returns true. When it returns
        // false, nothing is reset and no error is reported here.
        if (canRequest()) {
            resetState();
            requestStep = 1;
            startTimer();
        }
    }

    private void loadDefaultAd() {
        // The default path bypasses the callback: no timer, fillAdType or requestStep change. Only
        // the first cached ad is used, and only when its seat type equals getAdType.
        List<AdsDTO> adItems = AdxAdCache.getCachedAds(placementId, true);
        // Without a listener it returns after reading the cache, neither loading the ad nor
        // reporting an error.
        if (request == null || request.getListener() == null) return;
        if (adItems != null && adItems.size() > 0 && adItems.get(0) != null && adItems.get(0).getCodeSeatType() == getAdType()) {
            AdLogUtil.Log().d("ssp", "onAdDefaultLoaded");
            List<AdsDTO> adBeanList = new ArrayList<>();
            adBeanList.add(adItems.get(0));
            onAdsLoaded(adBeanList);
        } else {
            AdLogUtil.Log().d("ssp", "onAdDefaultLoadedError");
            //没有默认广告，直接返回失败
            request.getListener().onError(new TaErrorCode(100, "load default ad error"));
        }
    }

    public boolean isOfflineAd() {
        return offlineAd;
    }

    public void setOfflineAd(boolean offlineAd) {
        this.offlineAd = offlineAd;
    }

    public int getFillAdType() {
        return fillAdType;
    }

    /**
     * The id that the next loadAd() sends as its request id.
     */
    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    /**
     * Replaces the request, keeping its schedule time.
     */
    public void setListener(com.cloud.hisavana.sdk.api.listener.AdListener listener) {
        // Builds a fresh request around the new listener, copying the schedule time when an old
        // request exists; after cancelRequest no schedule time is carried over.
        TaRequest.TaRequestBuild build = new TaRequest.TaRequestBuild().setListener(listener);
        if (request != null) {
            build.setScheduleTime(request.getScheduleTime());
        }
        request = build.build();
    }

    /**
     * Replaces the request, keeping its listener.
     */
    public void setScheduleTime(int scheduleTime) {
        request = new TaRequest.TaRequestBuild().setListener(request != null ? request.getListener() : null)
                .setScheduleTime(scheduleTime).build();
    }

    /**
     * A bidding load always goes to the network; otherwise an offline loader is served a cached
     * offline ad, which goes down the same path as a network response.
     */
    public void loadAd(boolean bidding) {
        // For example, bidding false with offlineAd true takes the offline path; any other
        // combination requests from the network with triggerId. The offline path sets step 2
        // directly and arms no timer.
        if (bidding || !offlineAd) {
            requestAd(triggerId);
            return;
        }
        resetState();
        requestStep = 2;
        serveOfflineAd(getAdType(), callback);
    }

    /**
     * Shows the ads of a bid answer: stamped like a network response, with no request.
     */
    public void loadAd(BidInfo bidInfo) {
        // Like the offline path, this arms no timer, so a bid load cannot time out here.
        resetState();
        requestStep = 2;
        serveBidAds(bidInfo, placementId, getAdType(), requestType, callback);
    }

    /**
     * On the main thread, hands an offline ad of the type to target.onAdResponse, as a network
     * response, or NO_OFFLINE_AD to target.onError. SplashAd uses it too.
     */
    public static void serveOfflineAd(final int adType, final AdListener target) {
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                // The offline lookup answers once through either onAdReady or onNoAd, and both
                // forward to the given target.
                OffLineManager.getInstance().getOffLineAd(adType, new OffLineManager.OffLineAdCallback() {
                    @Override
                    public void onAdReady(AdsDTO adsDTO) {
                        List<AdsDTO> ads = new ArrayList<>();
                        ads.add(adsDTO);
                        target.onAdResponse(ads);
                    }

                    @Override
                    public void onNoAd() {
                        target.onError(TaErrorCode.NO_OFFLINE_AD);
                    }
                });
            }
        });
    }

    /**
     * On the main thread, hands the ads of a bid answer to target.onAdResponse, stamped as a network
     * response is (fill time, impression bean), or RESPONSE_AD_IS_EMPTY to target.onError when it
     * holds none. SplashAd uses it too.
     */
    public static void serveBidAds(final BidInfo bidInfo, final String placementId, final int adType,
                                   final int requestType, final AdListener target) {
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                List<AdsDTO> ads = new ArrayList<>();
                // All ads of the answer share one impression bean and null ads are skipped. For
                // example, three ads with one null hand two ads to target.
                if (bidInfo != null && bidInfo.getAds() != null) {
                    AdxImpBean impBean = new AdxImpBean();
                    impBean.adt = adType;
                    impBean.pmid = placementId;
                    impBean.requestType = requestType;
                    impBean.requestTs = System.currentTimeMillis();
                    for (AdsDTO ad : bidInfo.getAds()) {
                        if (ad != null) {
                            ad.setFill_ts(System.currentTimeMillis());
                            ad.setImpBeanRequest(impBean);
                            ads.add(ad);
                        }
                    }
                }
                // Covers a null bidInfo, a null ad list and a list of only nulls alike.
                if (ads.isEmpty()) {
                    target.onError(TaErrorCode.RESPONSE_AD_IS_EMPTY);
                } else {
                    target.onAdResponse(ads);
                }
            }
        });
    }

    public void setOneByOne(boolean oneByOne) {
        this.oneByOne = oneByOne;
    }

    /**
     * 标记广告已就绪
     */
    protected void markAdReady() {
        // Stops the timer and marks the load done without going through the callback, so no
        // listener event is sent.
        cancelTimer();
        requestStep = 3;
        adLoaded = true;
    }

    /**
     * Clears only the per-load flags; requestStep, rid and fillAdType keep their values until a
     * new response or step change.
     */
    private void resetState() {
        timedOut = false;
        adLoaded = false;
        adShown = false;
        adClicked = false;
    }

    protected void startTimer() {
        if (timer != null && request != null) {
            int scheduleTime = request.getScheduleTime();
            // The old task is reset before re-arming, so a timer left from an earlier load cannot
            // fire into this one.
            timedOut = false;
            timer.resetTimerTask();
            timer.setTimeOutCallback(timeOutCallback);
            timer.setScheduleTime(scheduleTime);
            timer.runTimerTask();
        }
    }

    protected void cancelTimer() {
        if (timer != null) {
            timer.resetTimerTask();
        }
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // Only a load still in step 1 or 2 is logged as cancelled; either way the step ends at 3.
        if (requestStep == 1 || requestStep == 2) {
            AdLogUtil.Log().d("ssp", "request is being cancel,current step is:" + requestStep);
            //请求完成
            requestStep = 3;
        }
        cancelTimer();
        resetState();
        // With request null, later callback events reach no listener and startTimer arms nothing.
        // A new request must be given through setRequest, setListener or setScheduleTime before
        // the next load.
        request = null;
    }
}
