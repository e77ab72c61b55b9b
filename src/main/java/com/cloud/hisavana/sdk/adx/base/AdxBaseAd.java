/*
 * Shared loader for banner, native and splash ads: it builds an AdxImpBean from the placement id,
 * ad type, count and seat type, posts it to the ad server and reports the result to one
 * AdListener. loadAd cancels any earlier request before starting a new one, so each instance has
 * at most one request in flight. A successful response is checked against the requested placement
 * and type, then each ad is filtered, stamped with fill time and response-wide data, and handed
 * on. Clicks and the AdChoices icon are delegated to AdClickHandler; destroy cancels the request
 * and drops the listener.
 */
package com.cloud.hisavana.sdk.adx.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.adapter.AdLoader;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.AdServerRequest;
import com.cloud.hisavana.sdk.common.http.ServicesTimeUtil;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;

import java.util.Iterator;
import java.util.List;

public abstract class AdxBaseAd implements AdLoader {
    protected String placementId;
    protected AdListener mListener = null;
    /**
     * The request started by the latest loadAd; cancelRequest cancels and clears it.
     */
    private AdServerRequest request;
    /**
     * Ads asked for per request; setAdCount keeps it within 1..5.
     */
    protected int adCount;
    /**
     * Sent as adt, and the response's codeSeatType must equal it for ads to be delivered.
     */
    private int adType;
    /**
     * Rebuilt on every loadAd. The callbacks read this field, not a copy, so they report whichever
     * bean the latest loadAd built.
     */
    private AdxImpBean impBean;
    /**
     * Ad list from the last response that carried ads; filtering removes entries from it in place.
     */
    protected List<AdsDTO> adList = null;
    /**
     * Sent in the request's code seat; only the native loader sets it.
     */
    protected String adSeatType;

    public AdxBaseAd(String placementId, int adType) {
        this.placementId = placementId;
        this.adType = adType;
        // Defaults to one ad per request.
        this.adCount = 1;
    }

    /**
     * 设置每次请求广告个数
     *
     * @param size int
     */
    protected void setAdCount(int size) {
        // Out-of-range values are clamped, not rejected. For example, 0 becomes 1 and 8 becomes 5.
        if (size > 5) {
            this.adCount = 5;
        } else if (size < 1) {
            this.adCount = 1;
        } else {
            this.adCount = size;
        }
    }

    /**
     * 处理广告点击
     *
     * @param activity  Context
     * @param adsDTO    AdsDTO
     * @param pointBean DownUpPointBean
     * @return 是否点击处理成功
     */
    @Override
    public boolean handleClick(Context activity, AdsDTO adsDTO, DownUpPointBean pointBean) {
        if (adsDTO != null) {
            // A null ad is ignored and counts as not handled.
            return AdClickHandler.handleClick(activity, adsDTO, pointBean);
        }
        return false;
    }

    /**
     * register listeners, must
     *
     * @param bridgeListener AdListener
     */
    @Override
    public void setListener(@NonNull AdListener bridgeListener) {
        // Only one listener is kept; a later call replaces it, and destroy clears it.
        mListener = bridgeListener;
    }

    /**
     * request ad,called it after register listeners
     *
     * @param requestID  请求Id
     * @param loadMode 请求类型
     * @return boolean 启动成功
     */
    @Override
    public boolean loadAd(String requestID, int loadMode) {
        AdLogUtil.Log().w("ssp_load", "*----> start load ad...  当前环境 url = " + AdxServerConfig.getServerUrl());
        // Any earlier request is cancelled first, so only the newest load can deliver results.
        cancelRequest();
        impBean = new AdxImpBean();
        impBean.adt = adType;
        impBean.pmid = placementId;
        impBean.mAdCount = adCount;
        // Network loads never ask for default ads.
        impBean.defaultAd = false;
        impBean.requestId = requestID;
        impBean.requestType = loadMode;
        impBean.adSeatType = adSeatType;

        request = new AdServerRequest()
                .setListener(new CommonResponseListener<AdResponseBody>() {
                    @Override
                    protected void onRequestSuccess(int code, AdResponseBody response) {
                        // Server time is saved from every response before its code is checked.
                        ServicesTimeUtil.saveServicesTime(response);

                        if (response != null && response.getCode() == 0) {
                            AdLogUtil.Log().d("ssp_load", "start load ad... \n -1-> impBean = " + impBean.toString() +
                                    " \n -2-> got data from net, response is : " + response.toString());
                            if (response.getData() != null && response.getData().getAds() != null && response.getData().getAds().size() > 0) {
                                // Stored before the checks, so on a placement or type mismatch the
                                // unfiltered list is passed along with the error.
                                adList = response.getData().getAds();
                                List<String> scales = response.getData().getScales();

                                // TextUtils.equals treats two nulls as equal and a null against a
                                // value as different. The field is read at response time, so a
                                // setPlacementId call made while the request is pending changes
                                // this comparison.
                                if (!TextUtils.equals(response.getData().getCodeSeatId(), placementId)) {
                                    AdLogUtil.Log().d("ssp_load", "response pmid is diffrent with request's");
                                    if (mListener != null) {
                                        mListener.onAdResponseError(adList, TaErrorCode.RESPONSE_PMID_DIFFRENT_ERROR, impBean);
                                    }
                                    return;
                                }

                                // Example: a native loader (type 1) that receives seat type 2
                                // reports RESPONSE_ADT_DIFFRENT_ERROR and delivers nothing.
                                if (adType != response.getData().getCodeSeatType()) {
                                    AdLogUtil.Log().d("ssp_load", "response adt is diffrent with request's");
                                    if (mListener != null) {
                                        mListener.onAdResponseError(adList, TaErrorCode.RESPONSE_ADT_DIFFRENT_ERROR, impBean);
                                    }
                                    return;
                                }

                                // The iterator allows entries to be removed from adList while
                                // walking it.
                                Iterator<AdsDTO> it = adList.iterator();
                                while (it.hasNext()) {
                                    AdsDTO adBean = it.next();
                                    if (adBean == null) {
                                        AdLogUtil.Log().d("ssp_load", "ad is null,remove from list");
                                        it.remove();
                                        continue;
                                    }

                                    // A native ad is kept only if its first main image has a
                                    // non-empty URL; the other images are not checked.
                                    if (adBean.getCodeSeatType() == 1 &&
                                            (adBean.getNativeObject() == null || adBean.getNativeObject().getMainImages() == null
                                                    || adBean.getNativeObject().getMainImages().size() == 0
                                                    || TextUtils.isEmpty(adBean.getNativeObject().getMainImages().get(0).getUrl()))) {
                                        AdLogUtil.Log().d("ssp_load", "Native ad's image is empty,remove from list");
                                        it.remove();
                                        continue;
                                    }

                                    // Kept ads are stamped with fill time, the response's cache
                                    // time, abTest and extInfo, and the request bean.
                                    adBean.setFill_ts(System.currentTimeMillis());
                                    adBean.setCacheTime(response.getData().getCacheTime());
                                    adBean.setAbTest(response.getData().getAbTest());
                                    adBean.setExtInfo(response.getData().getExtInfo());
                                    adBean.setImpBeanRequest(impBean);

                                    // Scales are attached only to ads that carry adm markup.
                                    if (!TextUtils.isEmpty(adBean.getAdm()) && scales != null) {
                                        adBean.setScales(scales);
                                    }
                                }

                                if (mListener != null) {
                                    // If filtering removed every ad, the listener gets
                                    // SELF_AD_BE_FILTER instead of an empty list.
                                    if (adList.size() > 0) {
                                        mListener.onAdResponse(adList);
                                    } else {
                                        mListener.onAdResponseError(null, TaErrorCode.SELF_AD_BE_FILTER, impBean);
                                    }
                                }
                            } else {
                                AdLogUtil.Log().d("ssp_load", "a ds list is empty");
                                if (mListener != null) {
                                    mListener.onAdResponseError(null, TaErrorCode.RESPONSE_AD_IS_EMPTY, impBean);
                                }
                            }
                        } else {
                            AdLogUtil.Log().d("ssp_load", "业务错误 --> " + (response != null
                                    ? ("error,response code is :" + response.getCode() + ",response msg is " + response.getMessage() + " ******")
                                    : " error, response is null"));

                            // Non-zero codes are passed through with the server message; a null
                            // response gets code 10001.
                            if (mListener != null) {
                                if (response != null) {
                                    mListener.onAdResponseError(null, new TaErrorCode(response.getCode(), response.getMessage()), impBean);
                                } else {
                                    mListener.onAdResponseError(null, new TaErrorCode(10001, "response is null"), impBean);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        // Transport failures reach the listener with the same request bean as
                        // other errors.
                        if (mListener != null) {
                            mListener.onAdResponseError(null, adError, impBean);
                        }
                        if (null != adError) {
                            AdLogUtil.Log().d("ssp_load", "load ad error adError=" + adError.getErrorMessage());
                        }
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
                .setPlacementId(placementId)
                .setAdxImpBean(impBean);
        if (null != request) {
            // loadAd returns true once the request is handed off, without waiting for a result.
            request.netRequestPreExecute();
        }
        return true;
    }


    /**
     * Cancels and forgets the pending request; does nothing when no request is pending.
     */
    private void cancelRequest() {
        if (request != null) {
            AdLogUtil.Log().d("ssp_load", "Called AdxBannerView more than once. Auto reset request.");
            request.cancelRequest();
            request = null;
        }
    }

    /**
     * destroy ad
     */
    @Override
    public void destroy() {
        // With the request cancelled and the listener cleared, callbacks that still arrive find
        // mListener null and report nothing.
        cancelRequest();
        mListener = null;
        AdLogUtil.Log().d("ssp_load", "adx ad destroy");
    }

    /**
     * set placement id
     *
     * @param id
     */
    @Override
    public void setPlacementId(String id) {
        // Read when loadAd builds the next request and when a response's placement id is compared.
        placementId = id;
    }


    @Override
    public AAdChoicesView getAdChoicesView(Context context, AdsDTO adsDTO) {
        // getACReady returns a Boolean, hence the null check; without a true flag no view is made
        // and null is returned.
        if(adsDTO != null && adsDTO.getACReady() != null && adsDTO.getACReady()){
            AAdChoicesView view = new AAdChoicesView(context);
            // The icon is a constant 12 by 12 dp square.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(12) , ScreenUtil.dip2px(12));
            view.setLayoutParams(layoutParams);
            ImageDownloadHelper.loadImageView(adsDTO.getAdChoiceImageUrl(), view,adsDTO, 3, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context from CoreUtil rather than the one passed in, then notifies
                    // the listener if it is still set.
                    AdClickHandler.handleAdChoiceClick(CoreUtil.getContext(),adsDTO);
                    if (mListener != null) {
                        mListener.onAdChoiceClick();
                    }
                }
            });
            return view;
        }
        return null;
    }
}
