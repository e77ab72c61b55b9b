package com.cloud.hisavana.sdk.loader.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.hisavana.sdk.adx.AdxNativeAd;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.DownLoadRequest;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureCallbackAdapter;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureSession;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.loader.base.BaseAd;
import com.cloud.hisavana.sdk.offline.OffLineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loader for ad type 1 (native). One load asks for up to five ads; each reaches the listener as a
 * TaNativeInfo once the downloads of its icon and main image have ended. The app lays the ads out
 * itself and hands the views back through registerViews.
 */
public class NativeAdImpl extends BaseAd {

    private final AdxNativeAd adapter;
    private String adSeatType;
    private boolean loading = false;
    /**
     * The ads of the last load, whose exposure sessions destroy removes.
     */
    private final List<AdsDTO> adBeans = new ArrayList<>();

    public NativeAdImpl(String placementId) {
        super(1, placementId);
        adapter = new AdxNativeAd(placementId);
        adapter.setListener(callback);
    }

    @Override
    protected boolean canRequest() {
        adapter.setAdSeatType(adSeatType);
        loading = adapter.loadAd(requestId, requestType);
        return loading;
    }

    @Override
    public int getAdType() {
        return 1;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        adapter.setPlacementId(placementId);
    }

    /**
     * Clamped to 1..5 by the adapter.
     */
    public void setAdCount(int count) {
        adapter.setAdCount(count);
    }

    public void setAdSeatType(String adSeatType) {
        this.adSeatType = adSeatType;
    }

    public void loadAd(String requestId) {
        requestAd(requestId);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onAdsLoaded(List<AdsDTO> adBeanList) {
        loading = true;
        adBeans.addAll(adBeanList);
        final List<TaNativeInfo> infos = adapter.toNativeInfos(adBeanList);
        // Two downloads per ad; the last one to end, failed or not, reports the whole list.
        final AtomicInteger left = new AtomicInteger(infos.size() * 2);
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (left.decrementAndGet() == 0) {
                    callback.onAdLoaded(infos);
                }
            }
        };
        for (TaNativeInfo info : infos) {
            download(info, 1, done);
            download(info, 2, done);
        }
    }

    @Override
    protected void onNativeLoaded(List<TaNativeInfo> nativeInfos) {
        loading = false;
    }

    @Override
    protected void onLoadError(TaErrorCode adError) {
        loading = false;
    }

    @Override
    protected void handleTimeOut() {
        loading = false;
        super.handleTimeOut();
    }

    /**
     * Downloads the icon (1) or the main image (2) of the ad into its info, then runs done, also
     * when the download fails.
     */
    private void download(final TaNativeInfo info, final int imageType, final Runnable done) {
        AdsDTO ad = info.getAdsDTO();
        new DownLoadRequest()
                .setServiceType(1)
                .setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int httpCode, byte[] responseBody, AdImage image) {
                        if (imageType == 1) {
                            info.setIconImage(image);
                        } else {
                            info.setImage(image);
                        }
                        done.run();
                    }

                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        AdLogUtil.Log().d("ssp", "native image " + imageType + " not loaded: " + adError.getErrorMessage());
                        done.run();
                    }
                })
                .setUrl(imageType == 1 ? ad.getLogoUrl() : ad.getAdImgUrl())
                .setAdsDTO(ad, imageType)
                .netRequestPreExecute();
    }

    /**
     * Fetches the main image of the ad again (from the disk cache when it is there) and reports
     * onMediaDownloaded once the info holds it.
     */
    public void downloadMedia(final TaNativeInfo info) {
        if (info == null) {
            return;
        }
        download(info, 2, new Runnable() {
            @Override
            public void run() {
                if (info.getImage() != null) {
                    callback.onMediaDownloaded(info);
                }
            }
        });
    }

    public boolean isAdValid(TaNativeInfo info) {
        return info != null && AdsConfig.isAdValid(info.getAdsDTO());
    }

    /**
     * Valid and its main image ready to be drawn.
     */
    public boolean isReady(TaNativeInfo info) {
        return isAdValid(info) && info.getImage() != null && info.getImage().isCached();
    }

    /**
     * Measures the impression of the ad in the container and makes each click view open the ad.
     */
    public void registerViews(ViewGroup viewGroup, List<View> clickViews, TaNativeInfo info) {
        if (info == null) {
            return;
        }
        final AdsDTO ad = info.getAdsDTO();
        ExposureSession session = ExposureManager.getInstance().getSession(ad);
        session.setAdValid(AdsConfig.isAdValid(ad));
        session.bindView(viewGroup, new ExposureCallbackAdapter() {
            @Override
            public void onImpression(AdsDTO adBean) {
                if (adBean.isOffLineAd()) {
                    OffLineManager.getInstance().updateShowCount(adBean);
                }
                callback.onAdShow();
            }
        });
        if (clickViews == null) {
            return;
        }
        for (View view : clickViews) {
            // Down x, y and up x, y of the last touch, for the click's point bean.
            final float[] points = new float[4];
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int offset = event.getAction() == MotionEvent.ACTION_DOWN ? 0
                            : event.getAction() == MotionEvent.ACTION_UP ? 2 : -1;
                    if (offset >= 0) {
                        points[offset] = event.getX();
                        points[offset + 1] = event.getY();
                    }
                    // Returns false so the event goes on to the click listener.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownUpPointBean pointBean = new DownUpPointBean(points[0], points[1], points[2], points[3],
                            v.getMeasuredHeight(), v.getMeasuredWidth());
                    adapter.handleClick(v.getContext(), ad, pointBean);
                    callback.onAdClicked(pointBean);
                }
            });
        }
    }

    /**
     * @return null when the ad has no AdChoices ready
     */
    public AAdChoicesView getAdChoicesView(Context context, TaNativeInfo info) {
        return info == null ? null : adapter.getAdChoicesView(context, info.getAdsDTO());
    }

    public void destroy() {
        adapter.destroy();
        cancelRequest();
        loading = false;
        for (AdsDTO ad : adBeans) {
            ExposureManager.getInstance().removeSession(ad);
        }
        adBeans.clear();
    }
}
