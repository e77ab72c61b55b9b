/*
 * Loads one placement's default ads and keeps them per placement. loadDefaultAd marks the
 * impression bean as a default request, stamps its request time and posts the body built by
 * AdxRequestBuilder to the configured server URL. The response listener checks the code, the ad
 * list and the placement id, then stores the ads in the static map under pmid. Every outcome,
 * success or failure, goes through complete, which clears the pending request and reports to
 * loadCompleteAndTrack. getCachedAds reads the same map under the same lock. destroy cancels a
 * pending request and drops the listener, so a late answer reaches no one.
 */
package com.cloud.hisavana.sdk.adx.base;

import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.AdServerRequest;
import com.cloud.hisavana.sdk.common.http.ServicesTimeUtil;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the default ads of one placement (the request's default flag set) and keeps them per
 * placement, so that loaders set with setDefaultAd(true) are served from here with no request.
 */
public class AdxAdCache {
    /**
     * Shared by every instance and keyed by placement id; the reader and the writer both lock on
     * the map itself.
     */
    private static final Map<String, List<AdsDTO>> DEFAULT_ADS = new HashMap<>();

    /**
     * Changed by loadDefaultAd (defaultAd, requestTs) and set on each stored ad as its request
     * bean.
     */
    private final AdxImpBean impBean;
    private DefaultAdListener loadListener;
    /**
     * Non-null only while a load is pending.
     */
    private AdServerRequest request;

    public interface DefaultAdListener {
        void loadComplete(boolean isSuccess);

        void loadCompleteAndTrack(boolean isSuccess, AdxImpBean impBean, List<AdsDTO> mAdBeans, TaErrorCode taErrorCode);
    }

    public AdxAdCache(AdxImpBean impBean) {
        this.impBean = impBean;
    }

    public void setLoadListener(DefaultAdListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The kept ads of a placement, a new list each call (empty when none are kept).
     *
     * @param defaultAd only default ads are kept, so false gives an empty list
     */
    public static List<AdsDTO> getCachedAds(String placementId, boolean defaultAd) {
        synchronized (DEFAULT_ADS) {
            List<AdsDTO> ads = defaultAd ? DEFAULT_ADS.get(placementId) : null;
            // A copy is returned, so callers cannot change the stored list; with defaultAd false
            // the result is always a new empty list.
            return ads == null ? new ArrayList<AdsDTO>() : new ArrayList<>(ads);
        }
    }

    public void loadDefaultAd() {
        // Must be set before the request runs, because getPostBody reads this flag into the body's
        // defaultAd.
        impBean.defaultAd = true;
        impBean.requestTs = System.currentTimeMillis();
        AdLogUtil.Log().w("ssp_default", "*----> start load default ad, pmid = " + impBean.pmid);
        request = new AdServerRequest()
                .setListener(new CommonResponseListener<AdResponseBody>() {
                    @Override
                    protected void onRequestSuccess(int code, AdResponseBody response) {
                        ServicesTimeUtil.saveServicesTime(response);
                        // A missing code becomes 10001, so code 5 with message "m" reports
                        // TaErrorCode(5, "m").
                        if (response == null || response.getCode() == null || response.getCode() != 0) {
                            complete(false, null, response == null ? new TaErrorCode(10001, "response is null")
                                    : new TaErrorCode(response.getCode() == null ? 10001 : response.getCode(), response.getMessage()));
                            return;
                        }
                        if (response.getData() == null || response.getData().getAds() == null
                                || response.getData().getAds().isEmpty()) {
                            complete(false, null, TaErrorCode.RESPONSE_AD_IS_EMPTY);
                            return;
                        }
                        // An answer for another placement id is rejected as a whole.
                        if (!TextUtils.equals(response.getData().getCodeSeatId(), impBean.pmid)) {
                            complete(false, null, TaErrorCode.RESPONSE_PMID_DIFFRENT_ERROR);
                            return;
                        }
                        List<AdsDTO> ads = new ArrayList<>();
                        for (AdsDTO ad : response.getData().getAds()) {
                            if (ad != null) {
                                // With fill_ts at 1000 and cacheTime 500, AdsConfig.isAdValid
                                // accepts the ad until time 1500.
                                ad.setFill_ts(System.currentTimeMillis());
                                ad.setCacheTime(response.getData().getCacheTime());
                                ad.setImpBeanRequest(impBean);
                                ads.add(ad);
                            }
                        }
                        synchronized (DEFAULT_ADS) {
                            // Replaces any earlier list for this placement, even an empty one.
                            DEFAULT_ADS.put(impBean.pmid, ads);
                        }
                        // A response whose ads are all null stores an empty list and reports
                        // failure with no error code.
                        complete(!ads.isEmpty(), ads, null);
                    }

                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        complete(false, null, adError);
                    }
                })
                .setPostBody(new AdServerRequest.IAdPostBody() {
                    @Override
                    public String getPostBody() {
                        return AdxRequestBuilder.buildPostBody(impBean);
                    }
                })
                .setDebug(SspAd.isDebug())
                .setUrl(AdxServerConfig.getServerUrl() + AdxServerConfig.getServerApi())
                .setPlacementId(impBean.pmid)
                .setAdxImpBean(impBean);
        request.netRequestPreExecute();
    }

    private void complete(boolean isSuccess, List<AdsDTO> ads, TaErrorCode error) {
        // Cleared first, so a later destroy does not cancel a request that has already finished.
        request = null;
        if (loadListener != null) {
            loadListener.loadCompleteAndTrack(isSuccess, impBean, ads, error);
        }
    }

    public void destroy() {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        // complete checks for null, so a result arriving after destroy is dropped.
        loadListener = null;
    }
}
