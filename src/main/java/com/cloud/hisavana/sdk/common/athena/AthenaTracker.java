package com.cloud.hisavana.sdk.common.athena;

import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.ga.AthenaAnalytics;

import java.util.List;

/**
 * The SDK's analytics: each track method sends one event, keyed with TrackingKeySsp where it has
 * the key, to AthenaAnalytics.
 */
public final class AthenaTracker {

    public static final String EVENT_SSP_RETURN = "ssp_return";
    private static final String EVENT_OFFLINE_REQUEST = "ssp_offline_request";
    private static final String EVENT_OFFLINE_RETURN = "ssp_offline_return";
    private static final String EVENT_PS_POPUP_IMP = "ps_popup_imp";
    private static final String EVENT_PS_POPUP_CLICK = "ps_popup_click";
    private static final String EVENT_DEEPLINK = "ssp_deeplink";
    private static final String EVENT_CLICK = "ssp_click";
    private static final String EVENT_IMAGE_DOWNLOAD = "image_download";

    private AthenaTracker() {
    }

    /**
     * The return of an ad request.
     *
     * @param ads     the ads returned: one AdsDTO, a List of them, or null when none came
     * @param error   null on success
     * @param impBean the request; when null, the first ad's impression bean
     */
    public static void trackSspReturn(Object ads, TaErrorCode error, AdxImpBean impBean) {
        AdsDTO first = null;
        int count = 0;
        if (ads instanceof AdsDTO) {
            first = (AdsDTO) ads;
            count = 1;
        } else if (ads instanceof List && !((List<?>) ads).isEmpty()) {
            Object item = ((List<?>) ads).get(0);
            first = item instanceof AdsDTO ? (AdsDTO) item : null;
            count = ((List<?>) ads).size();
        }
        if (impBean == null && first != null) {
            impBean = first.getImpBeanRequest();
        }
        Bundle bundle = request(impBean);
        bundle.putInt(TrackingKeySsp.AD_COUNT, count);
        if (first != null) {
            bundle.putDouble(TrackingKeySsp.BIDDING_PRICE, first.getFirstPrice());
        }
        if (impBean != null) {
            bundle.putInt(TrackingKeySsp.IS_DEFAULT_AD, impBean.defaultAd ? 1 : 0);
            bundle.putInt(TrackingKeySsp.IS_TIMEOUT, impBean.isTimeOut);
            putReturn(bundle, impBean.requestTs);
        }
        putError(bundle, error != null ? String.valueOf(error.getErrorCode()) : null, error != null ? error.getErrorMessage() : null);
        AthenaAnalytics.track(EVENT_SSP_RETURN, bundle);
    }

    /**
     * The request of the offline ad config.
     */
    public static void trackOffLineSspRequest(long requestTs, int requestType, String requestId) {
        AthenaAnalytics.track(EVENT_OFFLINE_REQUEST, offLineRequest(requestTs, requestType, requestId));
    }

    /**
     * The return of the offline ad config.
     *
     * @param adIds the ids of the offline ads returned, or null when none came
     */
    public static void trackOffLineSspReturn(long requestTs, int requestType, String requestId, List<Integer> adIds,
                                             String errorCode, String errorMessage) {
        Bundle bundle = offLineRequest(requestTs, requestType, requestId);
        bundle.putInt(TrackingKeySsp.AD_COUNT, adIds != null ? adIds.size() : 0);
        if (adIds != null) {
            bundle.putString("ad_ids", TextUtils.join(",", adIds));
        }
        putReturn(bundle, requestTs);
        putError(bundle, errorCode, errorMessage);
        AthenaAnalytics.track(EVENT_OFFLINE_RETURN, bundle);
    }

    /**
     * The store pop-up was shown with these store links and recommended apps.
     */
    public static void trackPsPopupImp(AdsDTO ad, List<?> gpLinkList, List<?> psLinkList) {
        Bundle bundle = ad(ad);
        bundle.putInt("gp_link_count", gpLinkList != null ? gpLinkList.size() : 0);
        bundle.putInt("ps_link_count", psLinkList != null ? psLinkList.size() : 0);
        AthenaAnalytics.track(EVENT_PS_POPUP_IMP, bundle);
    }

    /**
     * A click in the store pop-up.
     *
     * @param clickType 1 the main button, 2 a recommended app, 3 cancel
     */
    public static void trackPsPopupClick(AdsDTO ad, int clickType) {
        Bundle bundle = ad(ad);
        bundle.putInt("click_type", clickType);
        AthenaAnalytics.track(EVENT_PS_POPUP_CLICK, bundle);
    }

    /**
     * A deep link of the ad was opened (its first deep link, the kind of link and, for a
     * recommended app, its name).
     */
    public static void trackDeeplink(AdsDTO ad) {
        Bundle bundle = ad(ad);
        if (ad != null) {
            bundle.putString("deeplink_url", ad.getDeepLinkUrlFirst());
            bundle.putInt("called_url_type", ad.getCalledUrlType());
            bundle.putString("pslink_app_name", ad.getPslinkAppName());
        }
        AthenaAnalytics.track(EVENT_DEEPLINK, bundle);
    }

    /**
     * A click on the ad, with where the finger went down and up in the view (when known).
     */
    public static void trackClick(AdsDTO ad, DownUpPointBean point) {
        Bundle bundle = ad(ad);
        if (point != null) {
            bundle.putFloat("down_x", point.getDownX());
            bundle.putFloat("down_y", point.getDownY());
            bundle.putFloat("up_x", point.getUpX());
            bundle.putFloat("up_y", point.getUpY());
            bundle.putInt("view_width", point.getViewWidth());
            bundle.putInt("view_height", point.getViewHeight());
        }
        AthenaAnalytics.track(EVENT_CLICK, bundle);
    }

    /**
     * A step of loading an ad's material.
     *
     * @param source    1 the network, 2 the disk cache
     * @param state     1 started, 2 done, 3 failed
     * @param message   the failure, or ""
     * @param imageType 1 the logo, 2 the main image (or markup), 3 the AdChoices icon
     */
    public static void trackImageDownload(AdsDTO ad, int source, int state, String message, int imageType) {
        Bundle bundle = ad(ad);
        bundle.putInt("source", source);
        bundle.putInt("state", state);
        bundle.putInt("image_type", imageType);
        bundle.putString(TrackingKeySsp.ERROR_MESSAGE, message);
        AthenaAnalytics.track(EVENT_IMAGE_DOWNLOAD, bundle);
    }

    /**
     * The keys of the request an event belongs to.
     */
    private static Bundle request(AdxImpBean impBean) {
        Bundle bundle = new Bundle();
        bundle.putString(TrackingKeySsp.APP_ID, SspAd.AppId);
        if (impBean != null) {
            bundle.putInt(TrackingKeySsp.AD_TYPE, impBean.adt);
            bundle.putString(TrackingKeySsp.CODE_SEAT_ID, impBean.pmid);
            bundle.putString(TrackingKeySsp.REQUEST_ID, impBean.requestId);
            bundle.putInt(TrackingKeySsp.REQUEST_TYPE, impBean.requestType);
            bundle.putLong(TrackingKeySsp.REQUEST_TS, impBean.requestTs);
        }
        return bundle;
    }

    /**
     * The keys of the request of the ad, and the ad's id.
     */
    private static Bundle ad(AdsDTO ad) {
        Bundle bundle = request(ad != null ? ad.getImpBeanRequest() : null);
        if (ad != null) {
            bundle.putInt("ad_id", ad.getId());
        }
        return bundle;
    }

    private static Bundle offLineRequest(long requestTs, int requestType, String requestId) {
        Bundle bundle = new Bundle();
        bundle.putString(TrackingKeySsp.APP_ID, SspAd.AppId);
        bundle.putLong(TrackingKeySsp.REQUEST_TS, requestTs);
        bundle.putInt(TrackingKeySsp.REQUEST_TYPE, requestType);
        bundle.putString(TrackingKeySsp.REQUEST_ID, requestId);
        return bundle;
    }

    /**
     * When the answer came, and how long after the request (when the request time is known).
     */
    private static void putReturn(Bundle bundle, long requestTs) {
        long now = System.currentTimeMillis();
        bundle.putLong(TrackingKeySsp.RETURN_TS, now);
        if (requestTs > 0) {
            bundle.putLong(TrackingKeySsp.RETURN_TIME, now - requestTs);
        }
    }

    private static void putError(Bundle bundle, String errorCode, String errorMessage) {
        if (errorCode != null) {
            bundle.putString(TrackingKeySsp.ERROR_CODE, errorCode);
        }
        if (errorMessage != null) {
            bundle.putString(TrackingKeySsp.ERROR_MESSAGE, errorMessage);
        }
    }
}
