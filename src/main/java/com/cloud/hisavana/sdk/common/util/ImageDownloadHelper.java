package com.cloud.hisavana.sdk.common.util;

import android.widget.ImageView;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.DownLoadRequest;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the images of ads through DownLoadRequest (so through the disk cache): into the disk cache
 * only, or into an ImageView. Listeners are called on the main thread.
 */
public final class ImageDownloadHelper {

    private ImageDownloadHelper() {
    }

    public interface ImageListener {
        /**
         * @param data the image's bytes for a pre-cache, else an empty array
         */
        void onImagesCached(byte[] data);

        void onImagesFailedToCache(TaErrorCode errorCode);
    }

    /**
     * Downloads one image of the ad.
     *
     * @param serviceType 3 only caches it (the listener gets the bytes); other values decode it too
     * @param imageType   1 logo, 2 main image, 3 AdChoices icon
     * @param listener    may be null
     */
    public static void downloadImage(String url, int serviceType, AdsDTO adsDTO, int imageType, ImageListener listener) {
        load(url, serviceType, null, adsDTO, imageType, listener);
    }

    /**
     * Loads one image of the ad into the view; the listener (may be null) hears of it after the
     * image is in the view.
     */
    public static void loadImageView(String url, ImageView view, AdsDTO adsDTO, int imageType, ImageListener listener) {
        load(url, 1, view, adsDTO, imageType, listener);
    }

    /**
     * @param view the view the decoded image goes into; null when the image is only downloaded
     */
    private static void load(String url, int serviceType, final ImageView view, AdsDTO adsDTO, int imageType, final ImageListener listener) {
        new DownLoadRequest()
                .setServiceType(serviceType)
                .setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int httpCode, byte[] responseBody, AdImage image) {
                        if (view != null && (image == null || !image.attachView(view))) {
                            onRequestError(new TaErrorCode(9013, "image cannot be shown"));
                            return;
                        }
                        if (listener != null) {
                            listener.onImagesCached(responseBody);
                        }
                    }

                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        if (listener != null) {
                            listener.onImagesFailedToCache(adError);
                        }
                    }
                })
                .setUrl(url)
                .setAdsDTO(adsDTO, imageType)
                .netRequestPreExecute();
    }

    /**
     * Caches every image of a splash ad. The listener is called once: onImagesCached when all are
     * cached, else onImagesFailedToCache with the first failure.
     */
    public static void preCacheSplashImages(List<String> urls, AdsDTO adsDTO, int imageType, final ImageListener listener) {
        final AtomicInteger left = new AtomicInteger(urls.size());
        final AtomicBoolean reported = new AtomicBoolean(false);
        for (String url : urls) {
            downloadImage(url, 3, adsDTO, imageType, new ImageListener() {
                @Override
                public void onImagesCached(byte[] data) {
                    if (left.decrementAndGet() == 0 && reported.compareAndSet(false, true)) {
                        listener.onImagesCached(data);
                    }
                }

                @Override
                public void onImagesFailedToCache(TaErrorCode errorCode) {
                    if (reported.compareAndSet(false, true)) {
                        listener.onImagesFailedToCache(errorCode);
                    }
                }
            });
        }
    }
}
