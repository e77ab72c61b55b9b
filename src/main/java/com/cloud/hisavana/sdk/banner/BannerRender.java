/*
 * Loads and then shows a banner ad for a BannerAd, using the ad data that render() reads from it.
 * An empty adm selects the image path: the main image and the ad-choice image are downloaded
 * through ImageDownloadHelper, and the load result goes to the BannerAd's listener. Otherwise the
 * adm HTML is loaded into a web view built here. That web view turns requests carrying
 * ${AUCTION_PRICE} into show-tracking URLs and reports load success or failure when the page
 * finishes. showAd() relies on the adsDto cached by render(): the image path downloads again and
 * passes the AdImage to renderNativeBanner, while the web path attaches the kept web view.
 * releaseWebView() frees that web view, after which showAd attaches nothing for an adm ad.
 */
package com.cloud.hisavana.sdk.banner;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.DownLoadRequest;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.common.widget.TadmWebView;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.NetUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class BannerRender {
    private BannerAd bannerAd;
    /**
     * ad data
     */
    private AdsDTO adsDto = null;
    /**
     * Created only by loadAdm when the first scale fits, and kept until releaseWebView.
     */
    private WebView webView;

    public BannerRender(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    /**
     * webview release
     */
    public void releaseWebView() {
        // Clears history and cache, blanks the page, frees memory and destroys the view before
        // dropping the reference.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Render ad
     */
    public void render() {
        // Replaces the cached ad data on every call; if it is null, nothing is loaded and the
        // listener is not told.
        adsDto = bannerAd.getAdBean();

        if (adsDto != null) {
            // The same adm test is repeated in showAd, so showing follows the same path as
            // loading.
            if (TextUtils.isEmpty(adsDto.getAdm())) {
                //ImageAd
                loadImageAd();
            } else {
                loadAdm();
            }
        }
    }

    /**
     * Load ad choice image
     */
    public void loadAdChoiceImage() {
        // Depends on render having set adsDto. A missing URL only logs and leaves the ad-choice
        // ready flag as it was.
        if (TextUtils.isEmpty(adsDto.getAdChoiceImageUrl())) {
            AdLogUtil.Log().d("ssp", "Not found adChoiceImageUrl");
            return;
        }

        AdLogUtil.Log().d("ssp", "textView impression");
        // The outcome only sets the ad-choice ready flag on the ad data; the listener gets no call
        // from this download.
        ImageDownloadHelper.downloadImage(adsDto.getAdChoiceImageUrl(), 3, adsDto, 3,
                new ImageDownloadHelper.ImageListener() {
                    @Override
                    public void onImagesCached(byte[] data) {
                        adsDto.setACReady(true);
                    }

                    @Override
                    public void onImagesFailedToCache(TaErrorCode errorCode) {
                        adsDto.setACReady(false);
                    }
                });
    }

    public void showAd() {
        // Does nothing until render has cached ad data.
        if (null != adsDto) {
            if (TextUtils.isEmpty(adsDto.getAdm())) {
                //ImageAd
                showImageAd();
            } else {
                Log.d("ssp", "banner showAdm Ad");
                showWebAd();
            }
        }
    }

    private void showImageAd() {
        String url = adsDto.getAdImgUrl();
        int type = 2;
        // Falls back to the main image with type 2. For the three listed material styles it uses
        // the native logo URL with type 1, and unlike loadImageAd this also requires a non-null
        // package name.
        if ((TextUtils.equals(adsDto.getMaterialStyle(), "B20301") || TextUtils.equals(adsDto.getMaterialStyle(), "B20302") || TextUtils.equals(adsDto.getMaterialStyle(), "B20303")) && null != adsDto.getPackageName()
                && null != adsDto.getNativeObject()) {
            url = adsDto.getNativeObject().getLogoUrl();
            type = 1;
        }

        // On success the downloaded AdImage goes to renderNativeBanner; a failure only logs, so no
        // banner is rendered and the listener is not told.
        DownLoadRequest downLoadRequest = new DownLoadRequest()
                .setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int statusCode, byte[] data, AdImage adMedia) {
                        AdLogUtil.Log().d("ssp", "bind drawable to imageView success");
                        bannerAd.renderNativeBanner(adMedia);
                    }

                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        AdLogUtil.Log().d("ssp", "bind drawable to imageView failed, code: "
                                + adError.getErrorCode() +
                                ",message:" + adError.getErrorMessage());
                    }
                })
                .setUrl(url)
                .setAdsDTO(adsDto, type);
        // Starts the request; its result arrives through the listener set above.
        downLoadRequest.netRequestPreExecute();
    }


    private void showWebAd() {
        // Only an adm ad that loadAdm gave a web view is attached; otherwise nothing is shown.
        if (webView != null) {
            bannerAd.attachWebBanner(webView);
        }
    }

    private void loadImageAd() {
        String url = adsDto.getAdImgUrl();
        int type = 2;
        // Same URL and type choice as showImageAd, but a native object is enough for the logo to
        // be used.
        if ((TextUtils.equals(adsDto.getMaterialStyle(), "B20301") ||
                TextUtils.equals(adsDto.getMaterialStyle(), "B20302")
                || TextUtils.equals(adsDto.getMaterialStyle(), "B20303"))
                && null != adsDto.getNativeObject()) {
            url = adsDto.getNativeObject().getLogoUrl();
            type = 1;
        }

        // An empty URL only logs, so the listener receives neither onAdLoaded nor onError.
        if (!TextUtils.isEmpty(url)) {
            AdLogUtil.Log().d("ssp", "imageview impression");
            // A cached image reports onAdLoaded and a failure reports onError with the helper's
            // code, each only when a listener is set.
            ImageDownloadHelper.downloadImage(url, 3, adsDto, type,
                    new ImageDownloadHelper.ImageListener() {
                        @Override
                        public void onImagesCached(byte[] data) {
                            if (bannerAd.getAdListener() != null) {
                                bannerAd.getAdListener().onAdLoaded();
                            }
                        }

                        @Override
                        public void onImagesFailedToCache(TaErrorCode errorCode) {
                            if (bannerAd.getAdListener() != null) {
                                bannerAd.getAdListener().onError(errorCode);
                            }
                        }
                    });
            // The ad-choice download starts right away and does not wait for the main image
            // result.
            loadAdChoiceImage();

        } else {
            AdLogUtil.Log().d("ssp", "Not found the render type");
        }
    }

    private void loadAdm() {
        // Without a network connection it returns quietly, and the listener hears nothing.
        if (!NetUtil.checkNetworkState()) {
            return;
        }

        if (adsDto == null) {
            return;
        }


        String adm = adsDto.getAdm();

        if (TextUtils.isEmpty(adm)) {
            AdLogUtil.Log().e("ssp", "BannerGemini getAdmView,adm is null");
            bannerAd.getAdListener().onError(TaErrorCode.RESPONSE_AD_IS_EMPTY);
            return;
        }

        List<String> scales = adsDto.getScales();
        // A missing or empty scale list is reported as ADM_SCALE_NOT_FIT.
        if (scales == null || scales.size() == 0) {
            bannerAd.getAdListener().onError(TaErrorCode.ADM_SCALE_NOT_FIT);
            return;
        }

        // Only the first scale decides. For example, ["3:2", "1:1"] renders, while ["1:1", "3:2"]
        // falls to the default case and fails.
        String scale = scales.get(0);
        switch (scale) {
            case "20:3":
            case "3:2":
                AdLogUtil.Log().d("ssp", "BannerGemini getAdmView");
                webView = new TadmWebView(CoreUtil.getContext());
                webView.setWebViewClient(new WebViewClient() {
                    // Set by either error callback and read in onPageFinished to choose between
                    // error and loaded; nothing in this client sets it back to false.
                    boolean requestFailed = false;

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        if (url == null) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        // A URL that still contains the ${AUCTION_PRICE} macro is added to the
                        // show-tracking list, which is created on first use, and is answered with
                        // an empty HTML body, so the page never fetches it itself.
                        if (url.contains("${AUCTION_PRICE}") && (url.startsWith("http") || url.startsWith("https"))) {
                            AdLogUtil.Log().d("ssp", "BannerGemini shouldInterceptRequest,show url is " + url);
                            if (adsDto.getShowTrackingUrls() == null) {
                                adsDto.setShowTrackingUrls(new ArrayList<String>());
                            }
                            adsDto.getShowTrackingUrls().add(url);
                            return new WebResourceResponse("text/html","utf-8", new ByteArrayInputStream("".getBytes()));
                        } else {
                            // All other requests go through the default handling.
                            return super.shouldInterceptRequest(webView, url);
                        }
                    }
                    // Reports only when a listener exists and progress is 100. trackImageDownload
                    // gets 3 as its third argument on failure and 2 on success; the load start
                    // below passes 1.
                    public void onPageFinished(WebView view, String url) {
                        if (bannerAd.getAdListener() != null) {
                            if (view != null && view.getProgress() == 100) {
                                if (requestFailed) {
                                    AdLogUtil.Log().d("ssp", "BannerGemini onPageFinished,isRequestFailed is true");
                                    bannerAd.getAdListener().onError(new TaErrorCode(9013, "download resource error"));
                                    AthenaTracker.trackImageDownload(adsDto, 1, 3, "", 2);
                                } else {
                                    AdLogUtil.Log().d("ssp", "BannerGemini onPageFinished,isRequestFailed is false");
                                    bannerAd.getAdListener().onAdLoaded();
                                    AthenaTracker.trackImageDownload(adsDto, 1, 2, "", 2);
                                }
                            }
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // An HTTP error on any resource of the page marks the whole ad as failed.
                        requestFailed = true;
                        super.onReceivedHttpError(view, request, errorResponse);
                        if (null != request) {
                            AdLogUtil.Log().e("ssp", "BannerGemini onReceivedHttpError " + request.getUrl());
                        } else {
                            AdLogUtil.Log().e("ssp", "BannerGemini onReceivedHttpError,request is null");
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        requestFailed = true;
                        if (null != request) {
                            AdLogUtil.Log().e("ssp", "BannerGemini onReceivedError " + request.getUrl());
                        } else {
                            AdLogUtil.Log().e("ssp", "BannerGemini onReceivedError,request is null");
                        }
                    }
                });
                // Adds a 100% max size to every img tag so images fit the web view. For example,
                // <img src=a> becomes <img style="max-width:100%;max-height: 100%;" src=a>.
                String html = adm.replace("<img", "<img style=\"max-width:100%;max-height: 100%;\"");
                // The HTML is passed as data, so the page is not fetched from any address.
                webView.loadData(html, "text/html", "utf-8");
                AdLogUtil.Log().d("ssp", "BannerGemini getAdmView " + adm);
                AthenaTracker.trackImageDownload(adsDto, 1, 1, "", 2);
                break;
            // Any other first scale is reported as ADM_SCALE_NOT_FIT, and no web view is created.
            default:
                bannerAd.getAdListener().onError(TaErrorCode.ADM_SCALE_NOT_FIT);
                AdLogUtil.Log().e("ssp", "BannerGemini adm scale is not fit");

        }
    }


}
