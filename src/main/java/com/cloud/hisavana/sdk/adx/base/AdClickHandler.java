package com.cloud.hisavana.sdk.adx.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.http.AdServerRequest;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.common.ps.PsAdActivity;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.DeviceUtil;
import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.cloud.hisavana.sdk.core.click.AdClickTracker;
import com.cloud.hisavana.sdk.data.bean.request.PSRequestBody;
import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.pool.TranssionPoolManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What a click on an ad opens, in this order: its deep link when an installed app handles it; for a
 * store link the store pop-up (PsAdActivity) with the recommendations that the ad server answers
 * to a PS request, or the store link itself when that request fails; else its landing page.
 */
public class AdClickHandler {

    /**
     * The path of the PS request, appended to AdxServerConfig.getServerUrl().
     */
    private static final String PS_API = "/ssp/ps/request";
    private static final int TIMEOUT_IN_MILLIS = 1000 * 15;

    /**
     * Tracks the click, then opens the ad. The store pop-up opens later, once the server answers.
     *
     * @return false when the ad has nothing to open
     */
    public static boolean handleClick(Context context, AdsDTO adsDTO, DownUpPointBean pointBean) {
        AthenaTracker.trackClick(adsDTO, pointBean);

        // 1. deep link, only when some activity handles it
        String deepLink = adsDTO.getDeepLinkUrl();
        if (!TextUtils.isEmpty(deepLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(intent);
                    AdLogUtil.Log().d("ssp", "AdClickHandler --> open deep link " + deepLink);
                    return true;
                } catch (Throwable e) {
                    AdLogUtil.Log().e("ssp", "deepLinkUrl error - " + Log.getStackTraceString(e));
                }
            }
        }

        // 2. store link: the store pop-up
        String storeLink = getStoreLink(adsDTO);
        if (storeLink != null) {
            requestPs(context.getApplicationContext(), adsDTO, storeLink);
            return true;
        }

        // 3. landing page
        return AdClickTracker.handleClick(context, adsDTO.getClickUrl());
    }

    /**
     * Opens the ad's AdChoices page.
     */
    public static void handleAdChoiceClick(Context context, AdsDTO adsDTO) {
        AdClickTracker.handleClick(context, adsDTO.getAdChoiceClickUrl());
    }

    /**
     * One TaNativeInfo per ad, in the same order; their images are set once downloaded.
     */
    public static List<TaNativeInfo> convertToNativeInfos(List<AdsDTO> adsDTOS) {
        List<TaNativeInfo> infos = new ArrayList<>();
        for (AdsDTO adsDTO : adsDTOS) {
            if (adsDTO != null) {
                infos.add(new TaNativeInfo(adsDTO));
            }
        }
        return infos;
    }

    /**
     * The first store deeplink that is a store link, else the click URL when it is one, else null.
     */
    private static String getStoreLink(AdsDTO adsDTO) {
        if (adsDTO.getStoreDeeplink() != null) {
            for (String link : adsDTO.getStoreDeeplink()) {
                if (isStoreLink(link)) {
                    return link;
                }
            }
        }
        return isStoreLink(adsDTO.getClickUrl()) ? adsDTO.getClickUrl() : null;
    }

    /**
     * A Play-store link: market://… or http(s)://play.google.com/….
     */
    private static boolean isStoreLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "market".equalsIgnoreCase(uri.getScheme()) || "play.google.com".equalsIgnoreCase(uri.getHost());
    }

    /**
     * POSTs the PS request for the store link on a worker thread. On the main thread, an answer with
     * code 0 and both lists opens PsAdActivity; anything else opens the store link itself.
     */
    private static void requestPs(final Context context, final AdsDTO adsDTO, final String gpLink) {
        PSRequestBody body = new PSRequestBody();
        body.setCaller(SspAd.AppId);
        body.setGpLink(gpLink);
        body.setGaid(DeviceUtil.getGAId());
        body.setCountryCode(Locale.getDefault().getCountry());
        body.setLang(Locale.getDefault().getLanguage());
        body.setBrand(Build.BRAND);
        body.setModel(Build.MODEL);
        body.setSystemVerCode(Build.VERSION.SDK_INT);
        body.setCpu(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null);
        body.setMediaPackageName(context.getPackageName());
        body.setTimestamp(System.currentTimeMillis());
        final String json = GsonUtil.toJson(body);
        final String url = AdxServerConfig.getServerUrl() + PS_API;

        final CommonResponseListener<AdPsResponseBody> listener = new CommonResponseListener<AdPsResponseBody>() {
            @Override
            protected void onRequestSuccess(int code, AdPsResponseBody response) {
                if (response == null || response.getCode() == null || response.getCode() != 0 || response.getData() == null
                        || response.getData().getGpLinkList() == null || response.getData().getPsLinkList() == null) {
                    AdLogUtil.Log().d("ssp", "AdClickHandler --> ps answer unusable, open store link");
                    AdClickTracker.handleClick(context, gpLink);
                    return;
                }
                Intent intent = new Intent(context, PsAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tag_ad_bean", adsDTO);
                intent.putExtra("responseData", response.getData());
                intent.putExtra("gplink", gpLink);
                context.startActivity(intent);
            }

            @Override
            protected void onRequestError(TaErrorCode adError) {
                AdLogUtil.Log().d("ssp", "AdClickHandler --> ps request failed, open store link");
                AdClickTracker.handleClick(context, gpLink);
            }
        };

        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = AdServerRequest.postJson(url, json, TIMEOUT_IN_MILLIS);
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        listener.onServerRequestFailure(new TaErrorCode(status, "ps request http error " + status));
                        return;
                    }
                    String answer = AdServerRequest.read(connection.getInputStream());
                    listener.onServerRequestSuccess(status, GsonUtil.fromJson(answer, AdPsResponseBody.class));
                } catch (Throwable e) {
                    AdLogUtil.Log().e("ssp", "ps request error - " + Log.getStackTraceString(e));
                    listener.onServerRequestFailure(new TaErrorCode(10003, "ps request failed: " + e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
