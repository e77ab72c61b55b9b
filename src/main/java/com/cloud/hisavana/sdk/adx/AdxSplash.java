/*
 * Splash loading works in two halves: SplashCache fetches splash ads (type 4) from the ad server
 * and writes ad lists into KeyValueStore under the placement id, while AdxSplash.loadAd serves at
 * most one stored ad back without a network call. getSplashItem reads the stored pool, drops
 * invalid ads and rewrites the pool when anything was dropped, recording how many survived in
 * splashPoolSize. After setDefaultAd(true), loadAd takes the first ad from AdxAdCache instead and
 * refuses it unless its seat type is splash. A static field in SplashCache allows only one network
 * request at a time.
 */
package com.cloud.hisavana.sdk.adx;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.hisavana.sdk.adx.base.AdxAdCache;
import com.cloud.hisavana.sdk.adx.base.AdxBaseAd;
import com.cloud.hisavana.sdk.adx.base.AdxRequestBuilder;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.adapter.SplashAdapter;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.http.AdServerRequest;
import com.cloud.hisavana.sdk.common.http.ServicesTimeUtil;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.hisavana.sdk.data.control.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

/**
 * AdX的Splash模块
 */
public class AdxSplash extends AdxBaseAd implements SplashAdapter {
    /**
     * When true, loadAd reads AdxAdCache instead of the key-value splash pool.
     */
    private boolean isDefaultAd = false;
    /**
     * Count of valid ads found in the stored pool by the last loadAd. It is reset to 0 on each
     * call and stays 0 on the default-ad path.
     */
    private int splashPoolSize = 0;

    /**
     * Ad type 4 marks splash; the default-ad check in loadAd compares against the same value.
     */
    public AdxSplash(String placementId) {
        super(placementId, 4);
    }

    @Override
    public int getSplashPoolSize() {
        return splashPoolSize;
    }

    /**
     * Never goes to the network. It delivers at most one cached ad through onAdsReady, so
     * setListener must be called first. Returns true only when an ad was delivered.
     */
    @Override
    public boolean loadAd(String requestID, int loadMode) {
        // Reset first so a default-ad load or a failed parse reports an empty pool rather than the
        // previous count.
        splashPoolSize = 0;
        AdsDTO adItem = null;
        if (isDefaultAd) {
            // Only the first cached ad is considered; an empty list leaves adItem null, so loadAd
            // returns false.
            List<AdsDTO> ads = AdxAdCache.getCachedAds(placementId, true);
            if (ads.size() > 0) {
                adItem = ads.get(0);
                // A null first entry also ends as false through the null check below; an ad of
                // another seat type is refused outright.
                if (adItem != null && adItem.getCodeSeatType() != 4) {
                    AdLogUtil.Log().d("ssp_splash", "AdxSplash --> loadAd() -->default ad codeSeatType not equal");
                    return false;
                }
            }
        } else {
            // This also updates splashPoolSize and may rewrite the stored pool.
            adItem = getSplashItem(placementId);
        }
        if (adItem != null) {
            List<AdsDTO> adBeans = new ArrayList<>();
            adBeans.add(adItem);
            AdLogUtil.Log().d("ssp_splash", "*----> loadAd() - from splash cache success, mPlacementId = " + placementId + " isDefaultAd = " + isDefaultAd + " getSplashItem --> adItem=" + adItem.toString());

            // The single ad is wrapped in a one-element list because the listener takes lists.
            mListener.onAdsReady(adBeans);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the stored pool for placementId, keeps ads that are non-null and pass
     * AdsConfig.isAdValid, and returns the first one kept. The pool is written back only when
     * something was dropped, so later calls see the cleaned list. Any parse or write failure is
     * logged and yields null.
     */
    public AdsDTO getSplashItem(String placementId) {
        AdsDTO adItem = null;
        String json = KeyValueStore.getInstance().getString(placementId, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                DiskAdBean diskAdBean = GsonUtil.fromJson(json, DiskAdBean.class);

                // A pool that parses to nothing returns null and leaves splashPoolSize at 0.
                if (diskAdBean == null || diskAdBean.getList() == null || diskAdBean.getList().size() == 0) {
                    return null;
                }

                List<AdsDTO> adBeans = diskAdBean.getList();
                List<AdsDTO> newAds = new ArrayList<>();
                for (AdsDTO ad : adBeans) {
                    if (ad != null && isAdValid(ad)) {
                        AdLogUtil.Log().d("ssp_splash", "*----> AdxSplash - getSplashItem() - ad in splash pool, ad id=" + ad.getId());
                        newAds.add(ad);
                    }
                }
                // Counted after filtering: with 3 stored ads of which 1 has expired, this becomes
                // 2.
                splashPoolSize = newAds.size();
                AdLogUtil.Log().d("ssp_splash", "*----> AdxSplash -getSplashItem()，ad in splash pool, adListSize=" + splashPoolSize);
                // Sizes match only when nothing was dropped, and null entries count as dropped.
                // Example: 3 stored with 1 expired gives 2 against 3, so the pool is rewritten
                // with the 2 and the first of them is returned.
                if (newAds.size() == adBeans.size()) {//没有过期，直接返回第一条数据
                    AdLogUtil.Log().d("ssp_splash", "No expiration，directly returns the first data");
                    return newAds.get(0);
                } else {
                    // isNewData false replaces the stored list instead of appending. If every ad
                    // was dropped, the empty list is stored and newAds.get(0) throws, so the catch
                    // below makes the result null.
                    boolean success = SplashCache.cacheSplashList(placementId, newAds, false);
                    if (success) {
                        AdLogUtil.Log().d("ssp_splash", "getSplashItem()，Save the checked data，remove the expired data，overwrite and save");
                        // When the write reports failure, adItem stays null even though valid ads
                        // were found.
                        adItem = newAds.get(0);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                AdLogUtil.Log().e("getSplashItem(),Parsing exception mag=" + Log.getStackTraceString(e));
            }
        }
        return adItem;
    }

    /**
     * Static helpers shared by all splash placements: one persists ad lists, the other fetches
     * splash ads from the server.
     */
    public static class SplashCache {
        /**
         * Non-null while a network request is pending; requestSplashAd refuses new requests until
         * a callback clears it. Because it is static, one pending request blocks requests for
         * every placement.
         */
        private static AdServerRequest splashRequest = null;

        /**
         * Stores adItem as the pool for placementId. With isNewData true the new ads are appended
         * to the existing pool; if the stored JSON is missing, has no list or fails to parse, the
         * new ads alone are stored. A null adItem writes nothing and still returns true; false
         * comes only from an exception during the write.
         */
        public static boolean cacheSplashList(final String placementId, final List<AdsDTO> adItem, boolean isNewData) {
            boolean success = true;
            if (adItem != null) {
                try {
                    DiskAdBean diskAdBean = new DiskAdBean();
                    if (isNewData) {
                        String json = KeyValueStore.getInstance().getString(placementId, null);
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                DiskAdBean cachedBean = GsonUtil.fromJson(json, DiskAdBean.class);
                                // A null parsed bean throws here and falls into the inner catch,
                                // which stores only the new ads.
                                List<AdsDTO> adBeans = cachedBean.getList();
                                if (adBeans != null) {
                                    AdLogUtil.Log().d("ssp_splash", "*----> cacheSplashList - data cache before - ad in splash pool list=" + adBeans.size());
                                    // Stored ads stay first and new ones follow, so getSplashItem
                                    // returns the oldest valid ad.
                                    adBeans.addAll(adItem);
                                    diskAdBean.setList(adBeans);
                                } else {
                                    diskAdBean.setList(adItem);
                                }
                            } catch (Throwable e) {
                                AdLogUtil.Log().e("ssp_splash", "cacheSplashList --> getSplashItem --> Parsing exception msg=" + Log.getStackTraceString(e));
                                diskAdBean.setList(adItem);
                            }
                        } else {
                            diskAdBean.setList(adItem);
                        }
                    } else {
                        diskAdBean.setList(adItem);
                    }
                    AdLogUtil.Log().d("ssp_splash", "*----> ad in splash pool list=" + diskAdBean.getList().size());
                    // The whole pool is serialized and replaces the value under the placement id,
                    // the same key getSplashItem reads.
                    String saveData = GsonUtil.toJson(diskAdBean);
                    KeyValueStore.getInstance().putString(placementId, saveData);

                } catch (Throwable e) {
                    e.printStackTrace();
                    success = false;
                    AdLogUtil.Log().e("ssp_splash", "cacheSplashList - data cache fail --> msg=" + Log.getStackTraceString(e));
                }
            } else {
                AdLogUtil.Log().d("ssp_splash", "cacheSplashList - The data to be cached is empty");
            }
            return success;
        }

        /**
         * Starts one splash request and returns true, or returns false at once if another request
         * is pending. Ads are stamped and passed to bridgeListener.onAdResponse; nothing is stored
         * here.
         */
        public static boolean requestSplashAd(String placementId, final AdListener bridgeListener, String requestId, int loadMode) {
            if (splashRequest != null) {
                AdLogUtil.Log().d("ssp_splash", "Splash ad is being request,current request will be drop");
                return false;
            }

            final AdxImpBean impBean = new AdxImpBean();
            // Set to splash type 4; unlike the base loader, no ad count is set on this bean.
            impBean.adt = 4;
            impBean.pmid = placementId;
            impBean.requestId = requestId;
            impBean.requestType = loadMode;
            impBean.requestTs = System.currentTimeMillis();

            splashRequest = new AdServerRequest()
                    .setListener(new CommonResponseListener<AdResponseBody>() {
                        @Override
                        protected void onRequestSuccess(int code, AdResponseBody response) {
                            // Server time is saved from every response before its code is checked.
                            ServicesTimeUtil.saveServicesTime(response);

                            // A code of 0 is the only success case; anything else is reported as
                            // an error built from the response.
                            if (response != null && response.getCode() == 0) {
                                if (response.getData() != null && response.getData().getAds() != null && response.getData().getAds().size() > 0) {
                                    List<AdsDTO> mAdBeans = response.getData().getAds();
                                    // Unlike AdxBaseAd.loadAd, there is no placement, seat-type or
                                    // image check here, and null entries are skipped but stay in
                                    // the list passed on.
                                    for (AdsDTO adBean : mAdBeans) {
                                        if (adBean != null) {
                                            // Each ad gets the fill time plus the response-wide
                                            // cache time, abTest and extInfo, and keeps the
                                            // request bean.
                                            adBean.setFill_ts(System.currentTimeMillis());
                                            adBean.setCacheTime(response.getData().getCacheTime());
                                            adBean.setAbTest(response.getData().getAbTest());
                                            adBean.setExtInfo(response.getData().getExtInfo());
                                            adBean.setImpBeanRequest(impBean);
                                        }
                                    }

                                    if (bridgeListener != null) {
                                        bridgeListener.onAdResponse(mAdBeans);
                                    }
                                } else {
                                    AdLogUtil.Log().d("ssp_splash", "AdxSplash，no ad return，RESPONSE_AD_IS_EMPTY，a ds list is empty ");
                                    if (bridgeListener != null) {
                                        bridgeListener.onError(TaErrorCode.RESPONSE_AD_IS_EMPTY);
                                    }
                                }
                            } else {
                                AdLogUtil.Log().d("ssp_splash", "AdxSplash，Business error ");
                                AdLogUtil.Log().d("ssp_splash", response != null
                                        ? ("error,response code is :" + response.getCode() + ",response msg is " + response.getMessage())
                                        : "error, response is null");

                                if (bridgeListener != null) {
                                    if (response != null) {
                                        bridgeListener.onError(new TaErrorCode(response.getCode().intValue(), response.getMessage()));
                                    } else {
                                        bridgeListener.onError(new TaErrorCode(10001, "response is null"));
                                    }
                                }

                            }

                            // Cleared only after the listener has been told, so requestSplashAd
                            // calls made before this point are refused.
                            splashRequest = null; //clear
                        }

                        @Override
                        protected void onRequestError(TaErrorCode adError) {
                            AdLogUtil.Log().d("ssp_splash", "load splash ad from network fail，adError=" + adError);
                            if (bridgeListener != null) {
                                bridgeListener.onError(adError);
                            }
                            // Network failures clear the guard too, so a later call can retry.
                            splashRequest = null;
                        }
                    })
                    .setPostBody(new AdServerRequest.IAdPostBody() {
                        @Override
                        public String getPostBody() {
                            // The body is built from impBean by AdxRequestBuilder when the request
                            // calls getPostBody.
                            return AdxRequestBuilder.buildPostBody(impBean);
                        }
                    })
                    .setDebug(SspAd.isDebug())
                    .setUrl(AdxServerConfig.getServerUrl() + AdxServerConfig.getServerApi())
                    .setPlacementId(placementId)
                    .setAdxImpBean(impBean);
            if (splashRequest != null) {
                // The guard field is already set when this runs, so any requestSplashAd call made
                // meanwhile returns false.
                splashRequest.netRequestPreExecute();
            }
            return true;
        }
    }

    @Override
    public void setDefaultAd(boolean defaultAd) {
        // Takes effect on the next loadAd.
        this.isDefaultAd = defaultAd;
    }

    /**
     * The single validity rule for pool entries; getSplashItem drops any ad it rejects.
     */
    private boolean isAdValid(AdsDTO adItem) {
        return AdsConfig.isAdValid(adItem);
    }
}
