/*
 * Loads one splash ad from the splash pool held by an AdxSplash loader, from a network request,
 * from the offline cache or from a bid answer, then shows it in a caller-supplied container
 * together with a badge image, an ad-choices view and a countdown that appears later. Every source
 * ends in the inner listener's onAdsReady, which keeps the first ad, records where it came from
 * and builds a SplashViewWrapper that showAd and destroy later drive. Network answers pass through
 * SplashRequestCallback, which pre-caches each ad image, writes the ads with a cached image into
 * the pool and only then reports. The static isLoadAd flag, set by the last pool load and shared
 * by every SplashAd, decides whether that callback reports at all. Ad events are forwarded to the
 * listener of the current TaRequest when one is set.
 */
package com.cloud.hisavana.sdk.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.adx.AdxSplash;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.adapter.SplashAdapter;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.common.widget.CountTimeView;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.hisavana.sdk.data.control.AdxPreferencesHelper;
import com.cloud.hisavana.sdk.data.control.KeyValueStore;
import com.cloud.hisavana.sdk.loader.base.BaseAd;
import com.cloud.hisavana.sdk.offline.OffLineManager;
import com.transsion.core.utils.NetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splash ad: loads splash ads from the splash pool or the network and shows them in a container
 */
public class SplashAd {

    /**
     * Every view this class shows is added here, and fade-out and destroy call removeAllViews on
     * it, which removes all of its children, not just the splash views.
     */
    private ViewGroup mContainer;
    private Context mContext;

    /**
     * Static, so one value serves every instance; true when the last pool load returned success,
     * in which case SplashRequestCallback only refills the pool and stays silent.
     */
    private static Boolean isLoadAd;
    private CountTimeView mCountTimeView;
    private OnSkipListener mSkipOutListener;

    /**
     * The first entry of the last list given to onAdsReady; the price and rid getters fall back to
     * defaults while it is null.
     */
    protected AdsDTO mAdBean;
    protected String mPlacementId = "";
    private SplashAdapter mSplashAdLoader;
    /**
     * Whether a click on the splash ad opens it (set by setAllowJump; every network response resets
     * it from AdxPreferencesHelper "isAllowSkipOut").
     */
    public static boolean allowJump2Ad = true;
    /**
     * Once true, the countdown's onFinish no longer reports onTimeEnd.
     */
    protected boolean mADClicked;
    /**
     * Every forward checks getListener() for null, so events are dropped until setRequest or
     * setListener supplies a request that has a listener.
     */
    protected TaRequest mRequest = new TaRequest.TaRequestBuild().build();
    private SplashViewWrapper mRenderer = null;
    /**
     * Id of the last shown ad; 0 means nothing has been shown, and removeShownAdFromPool then
     * returns at once.
     */
    private int currentAdId = 0;
    /**
     * When true, loadAdInternal stops after the pool load and never asks the network, and onAdShow
     * leaves the pool untouched.
     */
    private boolean isDefaultAd = false;
    private int mRequestType;
    private String mRid;
    public String sdkVersion;
    private boolean offlineAd = false;
    private String triggerId;
    /**
     * Set by onAdLoaded and cleared each time a new ad reaches onAdsReady, so isReady stays false
     * between a new ad's arrival and its load signal.
     */
    private boolean adLoaded = false;
    /**
     * Where the current ad came from: 0 none, 1 network or splash pool, 2 offline.
     */
    private int fillAdType = 0;

    /**
     * The loader reports into mInternalListener, so pool loads, offline ads, bid ads and network
     * answers all share the same handling.
     */
    public SplashAd(Context context, ViewGroup container, String placementId) {
        this.mContainer = container;
        this.mContext = context;
        this.mPlacementId = placementId;
        sdkVersion = "1.4.1.9";
        mSplashAdLoader = new AdxSplash(placementId);
        mSplashAdLoader.setListener(mInternalListener);

    }


    /**
     * A new wrapper replaces the old one for each ad delivered, so showAd and destroy act only on
     * the wrapper built last.
     */
    private void startRenderer() {
        mRenderer = new SplashViewWrapper(this);
        mRenderer.handleAction(3);
    }

    /**
     * Receives events from the loader, from offline and bid serving, and from
     * SplashRequestCallback, updates this object's state and forwards to mRequest's listener.
     */
    private AdListener mInternalListener = new AdListener() {
        /**
         * Only offline and bid ads come here (network ones reach onAdsReady through
         * SplashRequestCallback): tracked, then rendered as a network ad is.
         */
        @Override
        public void onAdResponse(List<AdsDTO> adBeans) {
            super.onAdResponse(adBeans);
            onAdsReady(adBeans);
        }

        @Override
        public void onAdLoaded() {
            adLoaded = true;
            if (mRequest != null && mRequest.getListener() != null) {
                AdLogUtil.Log().d("ssp_splash", "onAdLoaded");
                mRequest.getListener().onAdLoaded();
            }
        }

        // A null or empty list is ignored without any callback. Only index 0 is looked at: for a
        // list [null, adA], error 10002 is reported and adA is never tried.
        @Override
        public void onAdsReady(List<AdsDTO> adBeans) {
            if (null != adBeans && adBeans.size() > 0) {
                mAdBean = adBeans.get(0);
                if (null == mAdBean) {
                    if (mRequest != null && mRequest.getListener() != null) {
                        AdLogUtil.Log().d("ssp_splash", "onError,AdBean is null");
                        mRequest.getListener().onError(new TaErrorCode(10002, "AdBean is empty"));
                    }
                    return;
                }
                adLoaded = false;
                fillAdType = mAdBean.isOffLineAd() ? 2 : 1;
                startRenderer();
            }
        }


        // currentAdId must be set before removeShownAdFromPool runs, because that method filters
        // the pool by it. When mAdBean is null, the id of the previously shown ad is kept.
        @Override
        public void onAdShow() {
            if (mAdBean != null) {
                currentAdId = mAdBean.getId();
            }
            AdLogUtil.Log().d("ssp_splash", "*----> onAdShow id currentAdId=" + currentAdId);

            if (mRequest != null && mRequest.getListener() != null) {
                mRequest.getListener().onAdShow();
            }
            if (mAdBean != null && mAdBean.isOffLineAd()) {
                OffLineManager.getInstance().updateShowCount(mAdBean);
            }
            if (!isDefaultAd) {
                removeShownAdFromPool(mPlacementId);
            }
        }

        // Reads the pool JSON stored under the placement id, rebuilds the list without every entry
        // whose id equals currentAdId and writes it back. For example, pool ids [7, 9, 7] with
        // currentAdId 7 become [9]. A missing or unparsable entry, or any exception, leaves the
        // stored pool as it was.
        private void removeShownAdFromPool(String pmId) {
            AdLogUtil.Log().d("ssp_splash", "*----> this ad is showed, remove it from splash pool, mPlacementId=" + pmId + " currentAdId=" + currentAdId);
            if (currentAdId == 0) {
                AdLogUtil.Log().d("ssp_splash", "*----> currentAdId==0，no ad show，return");
                return;
            }
            String listJson = KeyValueStore.getInstance().getString(pmId, null);
            if (!TextUtils.isEmpty(listJson)) {
                try {
                    List<AdsDTO> adsDTOList = new ArrayList<>();
                    DiskAdBean bean = GsonUtil.fromJson(listJson, DiskAdBean.class);
                    if (null != bean && null != bean.getList()) {
                        List<AdsDTO> cacheList = bean.getList();
                        AdLogUtil.Log().d("ssp_splash", "*----> ad in splash pool，size=" + cacheList.size());
                        for (AdsDTO entity : cacheList) {
                            if (entity.getId() != currentAdId) {
                                adsDTOList.add(entity);
                            }
                        }
                        AdLogUtil.Log().d("ssp_splash", "*----> remove showed ad from splash pool , ad in splash pool，size=" + adsDTOList.size());
                        AdxSplash.SplashCache.cacheSplashList(pmId, adsDTOList, false);
                    }
                } catch (Throwable e) {
                    AdLogUtil.Log().e("ssp_splash", Log.getStackTraceString(e));
                }
            }
        }

        // The container is emptied with a zero delay before the caller hears of the error, so a
        // failed load also clears anything already shown.
        @Override
        public void onError(TaErrorCode adError) {
            fadeOutAndRemove(0);
            if (mRequest != null && mRequest.getListener() != null) {
                AdLogUtil.Log().d("ssp_splash", "onError");
                mRequest.getListener().onError(adError);
            }
        }

        // Network and bid failures go through onError, so they clear the container too.
        @Override
        public void onAdResponseError(List<AdsDTO> adBeans, TaErrorCode adError, AdxImpBean adxImpBean) {
            super.onAdResponseError(adBeans, adError, adxImpBean);
            onError(adError);
        }

        @Override
        public void onAdClicked(DownUpPointBean pointBean) {
            // The ad is opened only while allowJump2Ad is true. mADClicked is set only when the click
            // was handled. It later stops the countdown from reporting onTimeEnd.
            boolean isSuccess = allowJump2Ad && mSplashAdLoader.handleClick(mContainer.getContext(), mAdBean, pointBean);
            if (isSuccess) {
                mADClicked = true;
                if (mRequest != null && mRequest.getListener() != null) {
                    AdLogUtil.Log().d("ssp_splash", "onAdClicked");
                    mRequest.getListener().onAdClicked(pointBean);
                }
            } else {
                AdLogUtil.Log().d("ssp_splash", "splash is not skip// dpl="
                        + mAdBean.getDeepLinkUrl() + "landingPage=" + mAdBean.getClickUrl() + "isAllow=" + allowJump2Ad);
                return;
            }

        }

        // Closing and timing out both empty the container after 100 ms, and neither reports to the
        // caller's listener.
        @Override
        public void onAdClosed() {
            fadeOutAndRemove(100);
        }

        @Override
        public void onTimeOut() {
            fadeOutAndRemove(100);
        }
    };
    private static SplashRequestCallback sRequestCallback = null;

    /**
     * mRid is stored before the work is posted, so loadAdInternal reads the id of this call.
     */
    public void loadAd(String requestId) {
        mRid = requestId;
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                loadAdInternal();
            }
        });
    }

    /**
     * Order: network check, pool load, default-ad exit, then a network request unless the pool
     * still holds more than one ad. Example: the pool load succeeds and leaves 1 ad, so the
     * network is still asked, but isLoadAd is true and the answer only refills the pool. If the
     * pool is empty, isLoadAd is false and the network answer is delivered through onAdsReady.
     */
    private void loadAdInternal() {
        AdLogUtil.Log().d("ssp_splash", "*----> begin load splash ad");
        // Without a network, the error goes through mInternalListener, which also empties the
        // container, and no pool load is tried.
        if (!NetUtil.checkNetworkState()) {
            if (null != mInternalListener) {
                AdLogUtil.Log().d("ssp_splash", "loadAdInternal - no network callback, NETWORK_ERROR");
                mInternalListener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }

        isLoadAd = false;

        isLoadAd = mSplashAdLoader.loadAd(mRid, mRequestType);

        AdLogUtil.Log().d("ssp_splash", "*----> loadAdInternal - from splash pool，isLoadAd = " + isLoadAd);

        // For a default ad, error 100 is reported only when the pool load failed; a success is
        // left to the loader's own callbacks.
        if (isDefaultAd) {
            if (mRequest != null && mRequest.getListener() != null && !isLoadAd) {
                mRequest.getListener().onError(new TaErrorCode(100, "load splash default ad error"));
                AdLogUtil.Log().w("ssp_splash", "*----> loadAdInternal - end load default splash ad");
            }
            return;
        }

        // The pool size is read after the load, so it counts the ads that remain once the pool has
        // served one.
        if (isLoadAd && mSplashAdLoader.getSplashPoolSize() > 1) {
            AdLogUtil.Log().d("ssp_splash", "*----> ad in splash pool AdListSize() = " + mSplashAdLoader.getSplashPoolSize() + ",end load splash ad ");
        } else {
            AdLogUtil.Log().w("ssp_splash", "*----> loadAdInternal - ad in splash pool AdListSize() = 0，start load splash from network");
            // Describes this request for SplashRequestCallback, which passes it along with errors,
            // uses its pmid for the pool write and hands it to tracking.
            AdxImpBean imp = new AdxImpBean();
            imp.requestId = mRid;
            imp.adt = 4;
            imp.requestTs = System.currentTimeMillis();
            imp.pmid = mPlacementId;
            imp.defaultAd = false;
            imp.requestType = mRequestType;
            SplashRequestCallback splashRequestCallback = new SplashRequestCallback(imp, mInternalListener);
            AdxSplash.SplashCache.requestSplashAd(mPlacementId, splashRequestCallback, mRid, mRequestType);
        }
    }

    /**
     * Keeps the loader on the same placement; the network request and the pool clean-up after a
     * show use mPlacementId.
     */
    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
        mSplashAdLoader.setPlacementId(placementId);
    }

    /**
     * Read at load time by both the pool load and the network request, so it must be set before
     * loadAd.
     */
    public void setRequestType(int type) {
        this.mRequestType = type;
    }

    /**
     * Both this object and the loader have to know, since the default-ad rules are split between
     * them.
     */
    public void setDefaultAd(boolean defaultAd) {
        isDefaultAd = defaultAd;
        mSplashAdLoader.setDefaultAd(defaultAd);
    }

    /**
     * Static, so it affects every SplashAd, and each network answer overwrites it from
     * AdxPreferencesHelper.
     */
    public void setAllowJump(boolean flag) {
        allowJump2Ad = flag;
    }

    public void setRequest(@NonNull TaRequest request) {
        mRequest = request;
    }

    /**
     * Replaces the request, keeping its schedule time.
     */
    public void setListener(com.cloud.hisavana.sdk.api.listener.AdListener listener) {
        // Reads mRequest's schedule time, which relies on mRequest being non-null; it starts
        // built, and setRequest is declared @NonNull.
        mRequest = new TaRequest.TaRequestBuild().setListener(listener).setScheduleTime(mRequest.getScheduleTime()).build();
    }

    public boolean isOfflineAd() {
        return offlineAd;
    }

    public void setOfflineAd(boolean offlineAd) {
        this.offlineAd = offlineAd;
    }

    /**
     * The id that the next loadAd(boolean) sends as its request id.
     */
    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    /**
     * A bidding load always goes to the splash pool and the network; otherwise an offline
     * SplashAd is served a cached offline ad, which goes down the same path as a network ad.
     */
    public void loadAd(boolean bidding) {
        if (bidding || !offlineAd) {
            loadAd(triggerId);
            return;
        }
        BaseAd.serveOfflineAd(4, mInternalListener);
    }

    /**
     * Shows the ads of a bid answer: stamped like a network response, with no request.
     */
    public void loadAd(BidInfo bidInfo) {
        BaseAd.serveBidAds(bidInfo, mPlacementId, 4, mRequestType, mInternalListener);
    }

    public int getFillAdType() {
        return fillAdType;
    }

    /**
     * Loaded and still valid.
     */
    public boolean isReady() {
        return adLoaded && isAdValid();
    }

    /**
     * Does nothing until an ad has reached onAdsReady and a renderer exists; isReady tells whether
     * the loaded ad is still valid.
     */
    public void showAd() {
        if (mContext == null || mAdBean == null || mRenderer == null) {
            AdLogUtil.Log().d("ssp_splash", "contex is null or mAdBean is null");
            return;
        }
        mRenderer.handleAction(1);
    }

    public void setSkipListener(OnSkipListener skipListener) {
        mSkipOutListener = skipListener;
    }

    /**
     * The countdown's listener is cleared so that a pending finish or click can no longer report.
     * Once the container is emptied, the delayed check in showSplashView sees the splash view
     * detached and does not add a countdown.
     */
    public void destroy() {
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                if (null != mRenderer) {
                    mRenderer.destroy();
                }
                mSplashAdLoader.destroy();
                if (null != mCountTimeView) {
                    mCountTimeView.cancel();
                    mCountTimeView.setCountDownTimerListener(null);
                    mCountTimeView = null;
                }
                mContainer.removeAllViews();
                AdLogUtil.Log().d("ssp_splash", "TranSplash，destroy");
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    AdsDTO getAdBean() {
        return mAdBean;
    }

    AdListener getInternalListener() {
        return mInternalListener;
    }

    /**
     * The badge is added before the choices view because the choices view is positioned against
     * the badge's id R.id.splash_ad.
     */
    void showSplashView() {
        View splashView = null;
        if (null != mRenderer) {
            splashView = mRenderer.getView();
        }
        if (null == splashView) {
            AdLogUtil.Log().d("ssp_splash", "Splash view or bg view is null");
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Android's addView throws if the child already has a parent, so the view is first taken
        // out of any earlier parent.
        if (null != splashView.getParent()) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        mContainer.addView(splashView, layoutParams);
        addSplashImage();
        addChoicesView();
        // The countdown view appears 1000 ms after the splash view, unless destroy or a fade-out
        // has taken the splash view out of the container by then.
        final View shownView = splashView;
        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownView.getParent() == mContainer) {
                    addCountTimeView();
                }
            }
        }, 1000);

    }

    /**
     * CountTime Views
     */
    private void addCountTimeView() {
        // The countdown starts from the ad's splash count time. Finishing reports onTimeEnd only
        // when no click was handled, and tapping it cancels the countdown before reporting
        // onClick.
        mCountTimeView = new CountTimeView(mContext);
        mCountTimeView.setStartTime(mAdBean.getSplashCountTime());
        mCountTimeView.setCountDownTimerListener(new CountTimeView.CountDownTimerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (mSkipOutListener != null && !mADClicked) {
                    mSkipOutListener.onTimeEnd();
                }
            }

            @Override
            public void onClick() {
                if (null != mCountTimeView) {
                    mCountTimeView.cancel();
                }
                if (null != mSkipOutListener) {
                    mSkipOutListener.onClick();
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int layout = mCountTimeView.getLayoutDirection();

        if (layout == View.LAYOUT_DIRECTION_LTR) {
            layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            layoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }

        // The top margin and ALIGN_PARENT_END place the countdown at the top corner on the end
        // side, at a fixed size taken from the skip-view dimensions.
        layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.ad_skip_view_width);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_skip_view_height);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        mContainer.addView(mCountTimeView, layoutParams);
    }

    /**
     * remove Splash
     */
    private void fadeOutAndRemove(long duration) {
        // The container is emptied after duration milliseconds through postDelayed; with 0 the
        // removal is posted to run on a later pass of the view's message queue rather than at
        // once.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(duration);
        fadeOut.start();
        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContainer.removeAllViews();
            }
        }, duration);

    }


    /**
     * Holds the inner listener only weakly. If that listener is collected, ads are still cached
     * into the pool, but nothing is reported.
     */
    private static class SplashRequestCallback extends AdListener {
        WeakReference<AdListener> listenerRef;
        long startTime = System.currentTimeMillis();
        /**
         * Set to the number of ads in the answer; each entry brings it down exactly once (null
         * entry, image cached or image failed), and the call that brings it to zero decides the
         * outcome.
         */
        AtomicInteger pendingCount;
        /**
         * Counts ads whose image was cached; zero at the end means no ad can be shown.
         */
        AtomicInteger cachedCount;
        AdxImpBean adxImpBean;

        SplashRequestCallback(AdxImpBean adxImpBean, AdListener listener) {
            this.adxImpBean = adxImpBean;
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * Reported only when the pool load failed; otherwise an ad from the pool is already being
         * served.
         */
        @Override
        public void onError(TaErrorCode adError) {
            AdLogUtil.Log().d("ssp_splash", "TranSplash onError adError=" + adError.getErrorMessage());
            if (null != listenerRef && listenerRef.get() != null && !isLoadAd) {
                listenerRef.get().onAdResponseError(null, adError, adxImpBean);
                AdLogUtil.Log().w("ssp_splash", "*----> load ad from splash pool error, load from network error, end load splash");
            }

        }

        @Override
        public void onAdResponse(final List<AdsDTO> adBeans) {
            // A null or empty answer creates no counters and reports nothing.
            if (null != adBeans && adBeans.size() > 0) {
                pendingCount = new AtomicInteger(adBeans.size());
                cachedCount = new AtomicInteger();
                AdLogUtil.Log().d("ssp_splash", "*----> request splash ad from network success，adBeans.size()=" + adBeans.size());
                for (final AdsDTO adItem : adBeans) {
                    if (null == adItem) {
                        // Counts as an ad whose image failed, so the last one still delivers.
                        AdLogUtil.Log().d("ssp_splash", "adItem is null,skip it");
                        tryFinishResponse(adBeans);
                        continue;
                    }

                    //Whether it is allowed to click to jump to the ad page
                    allowJump2Ad = AdxPreferencesHelper.getInstance().getBoolean("isAllowSkipOut", true);
                    List<String> images = new ArrayList<>();
                    String imageUrl = adItem.getAdImgUrl();
                    images.add(imageUrl);
                    AdLogUtil.Log().d("ssp_splash", "adItem.id=" + adItem.getId() + ",download ad material，imageUrl=" + adItem.getAdImgUrl());
                    // The single image URL is wrapped in a list for the helper. Success marks the
                    // ad as downloaded before counting it, so the final filter in
                    // tryFinishResponse keeps it.
                    ImageDownloadHelper.preCacheSplashImages(images, adItem, 2, new ImageDownloadHelper.ImageListener() {

                        @Override
                        public void onImagesCached(byte[] imageList) {
                            if (null != adItem && null != cachedCount) {
                                adItem.setImageIsDownload(true);
                                cachedCount.incrementAndGet();
                                tryFinishResponse(adBeans);
                            }
                        }

                        @Override
                        public void onImagesFailedToCache(TaErrorCode errorCode) {
                            if (null != adItem) {
                                AdLogUtil.Log().d("ssp_splash", "ad data cache success，but ad material cache fail，adItem.id=" + adItem.getId());
                                tryFinishResponse(adBeans);
                            }
                        }

                    });
                }
            }
        }

        /**
         * Synchronized so that only one call at a time runs the finishing step. Example: three
         * ads, one null, one cached and one failed, give cachedCount 1; the third call brings left
         * to 0, rst holds only the cached ad, and that list is written to the pool.
         */
        private synchronized void tryFinishResponse(final List<AdsDTO> adBeans) {

            int left = pendingCount.decrementAndGet();
            if (adBeans == null) {
                return;
            }
            if (left == 0) {
                // A count above zero means at least one ad from adBeans was marked downloaded, so
                // rst is not empty and rst.get(0) exists.
                if (cachedCount.get() > 0) {
                    AdLogUtil.Log().d("ssp_splash", "doAdResponse() - At least one succeeded imageList=" + cachedCount.get());
                    List<AdsDTO> rst = new ArrayList<>();
                    for (AdsDTO ad : adBeans) {
                        if (null != ad && ad.getImageIsDownload()) {
                            rst.add(ad);
                        }
                    }
                    boolean isCacheSuccess = AdxSplash.SplashCache.cacheSplashList(adxImpBean.pmid, rst, true);
                    // Delivery needs both a successful pool write and a failed pool load; tracking
                    // records the first ad that was delivered.
                    if (isCacheSuccess && !isLoadAd) {
                        if (null != listenerRef && null != listenerRef.get()) {
                            AdLogUtil.Log().w("ssp_splash", "*----> doAdResponse() - The ad data cache succeeded，load from splash pool fail ，load from network success，end load splash");
                            listenerRef.get().onAdsReady(rst);
                            AthenaTracker.trackSspReturn(rst.get(0), null, adxImpBean);
                        }
                    }

                    if (null != listenerRef && listenerRef.get() != null && !isCacheSuccess && !isLoadAd) {
                        AdLogUtil.Log().d("ssp_splash", "*----> doAdResponse() - The ad data cache failed，load from splash pool fail ，load from network fail，end load splash");
                        listenerRef.get().onAdResponseError(null, new TaErrorCode(101, "cacheSplash is false"), adxImpBean);
                    }

                } else {
                    // When every image failed, error 101 is reported only if the pool load also
                    // failed; otherwise the pool ad already being served is left alone.
                    if (null != listenerRef && listenerRef.get() != null && !isLoadAd) {
                        AdLogUtil.Log().d("ssp_splash", "doAdResponse() - The ad material cache failed，load from splash pool fail ，load from network fail，end load splash");
                        listenerRef.get().onAdResponseError(null, new TaErrorCode(101, ""), adxImpBean);
                    } else {
                        AdLogUtil.Log().d("ssp_splash", "doAdResponse() - The ad data cache success，The ad material cache failed，load from splash pool success，end load splash");
                    }
                }
            }
        }

    }

    /**
     * Add the ad badge image
     */
    private void addSplashImage() {
        // The badge gets the fixed id R.id.splash_ad so addChoicesView can anchor to it, and sits
        // at the bottom end corner.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(R.id.splash_ad);
        imageView.setImageResource(R.drawable.hisavana_ad_big);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_13), mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_12));
        int layout = imageView.getLayoutDirection();
        if (layout == View.LAYOUT_DIRECTION_LTR) {
            params.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_16));
        } else {
            params.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_16));
        }
        params.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_16);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        mContainer.addView(imageView, params);
    }

    /**
     * Add Choices Views
     */
    private void addChoicesView() {
        // The ad is marked before the loader is asked for its choices view.
        mAdBean.setACReady(true);
        AAdChoicesView aAdChoicesView = mSplashAdLoader.getAdChoicesView(mContext, mAdBean);
        //Whether the Choice View exists
        if (mContainer.indexOfChild(aAdChoicesView) < 0 && aAdChoicesView != null) {
            RelativeLayout.LayoutParams layoutParams;
            if (aAdChoicesView.getLayoutParams() != null) {
                // Existing layout params are reused and assumed to be RelativeLayout params; their
                // height is then replaced.
                layoutParams = (RelativeLayout.LayoutParams) aAdChoicesView.getLayoutParams();
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_12);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int layoutDirection = aAdChoicesView.getLayoutDirection();
            // The side of the badge it attaches to depends on the choices view's own layout
            // direction.
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                layoutParams.addRule(RelativeLayout.START_OF, R.id.splash_ad);
            } else {
                layoutParams.addRule(RelativeLayout.END_OF, R.id.splash_ad);
            }
            layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_16);
            mContainer.addView(aAdChoicesView, layoutParams);
        }
    }

    /**
     * Whether the current ad is valid
     */
    public boolean isAdValid() {
        // Validity is decided entirely by AdsConfig for the current ad, which may be null.
        return AdsConfig.isAdValid(mAdBean);
    }

    /**
     * First price
     */
    public double getFirstPrice() {
        // 0 when no ad has been delivered.
        double firstPrice = 0;
        if (mAdBean != null) {
            firstPrice = mAdBean.getFirstPrice();
        }
        return firstPrice;
    }

    /**
     * RID
     */
    public String getRid() {
        // This is the rid stored on the delivered ad, not the request id passed to loadAd; it is
        // empty when there is no ad.
        if (mAdBean != null) {
            return mAdBean.getRid();
        }
        return "";
    }

    /**
     * Price two
     */
    public void setSecondPrice(double secondPrice) {
        // Does nothing when no ad has been delivered.
        if (mAdBean != null) {
            mAdBean.setSecondPrice(secondPrice);
        }

    }
}
