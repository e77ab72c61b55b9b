package com.cloud.hisavana.sdk.common.http;

import android.text.TextUtils;

import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.ImageURL;
import com.transsion.http.RequestCall;
import com.transsion.http.impl.StringCallback;

import java.io.File;

/**
 * Downloads one image of an ad into the HttpClient disk cache (where OffLineManager.getCacheFilePath
 * looks) and hands its bytes to the DrawableResponseListener: decoded into an AdImage, or raw when
 * the request is a pre-cache (service type 3). An image already in the disk cache is served from
 * there before any network check, so cached and offline ads load without a network.
 */
public class DownLoadRequest extends RequestBase<DrawableResponseListener> {

    private String url;
    private int serviceType;
    private AdsDTO adsDTO;
    private int imageType;

    /**
     * @param serviceType 3 pre-caches (raw bytes, no image); any other value decodes
     */
    public DownLoadRequest setServiceType(int serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public DownLoadRequest setListener(DrawableResponseListener listener) {
        mListener = listener;
        return this;
    }

    public DownLoadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The ad whose image this is, and which one: 1 logo, 2 main image, 3 AdChoices icon (for
     * tracking the download).
     */
    public DownLoadRequest setAdsDTO(AdsDTO adsDTO, int imageType) {
        this.adsDTO = adsDTO;
        this.imageType = imageType;
        return this;
    }

    @Override
    public void netRequestPreExecute() {
        if (TextUtils.isEmpty(url)) {
            if (mListener != null) {
                mListener.onServerRequestFailure(new TaErrorCode(9013, "image url is empty"));
            }
            return;
        }
        if (buildCall().getDiskCache().get(new ImageURL(url)) != null) {
            netRequestPostExecute();
            return;
        }
        super.netRequestPreExecute();
    }

    private RequestCall buildCall() {
        return HttpClient.image(CoreUtil.getContext())
                .useOffLineCache(true)
                .cache(true)
                .url(url)
                .build();
    }

    @Override
    protected void netRequestPostExecute() {
        final RequestCall call = buildCall();
        final boolean fromCache = call.getDiskCache().get(new ImageURL(url)) != null;
        call.execute(new StringCallback(true) {
            @Override
            public void onSuccess(int statusCode, byte[] body) {
                File file = call.getDiskCache().get(new ImageURL(url));
                AthenaTracker.trackImageDownload(adsDTO, fromCache ? 2 : 1, 2, "", imageType);
                DrawableResponseListener listener = mListener;
                if (listener != null) {
                    listener.onServerRequestSuccess(serviceType, statusCode, body, file != null ? file.getAbsolutePath() : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // The bytes arrive through onSuccess(int, byte[]).
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                AdLogUtil.Log().d("ssp", "image download failed, url=" + url + ", code=" + statusCode + ", " + message);
                AthenaTracker.trackImageDownload(adsDTO, fromCache ? 2 : 1, 3, String.valueOf(message), imageType);
                DrawableResponseListener listener = mListener;
                if (listener != null) {
                    listener.onServerRequestFailure(new TaErrorCode(9013, "download resource error: " + message));
                }
            }
        });
    }
}
