/*
 * Holds one splash ad's image view through its life: render builds the view and loads the image,
 * show puts it on screen, and destroy detaches it. show uses the view that render created, so
 * render must run first. The ad is taken from the SplashAd once, at construction, and every later
 * step works on that same ad, including the exposure session that show opens and destroy removes.
 */
package com.cloud.hisavana.sdk.splash;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureCallbackAdapter;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureSession;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.common.widget.ViewGestureDetector;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * The splash ad's view: one full-size image. handleAction(3) renders the ad's cached main image
 * and then reports onAdLoaded; handleAction(1) puts it on screen, measures its impression and
 * turns a tap on it into onAdClicked. Events go to the SplashAd's internal listener.
 */
class SplashViewWrapper {

    private final SplashAd splashAd;
    private final AdsDTO adBean;
    private ImageView imageView;
    /**
     * Stays at -1 until the first ACTION_DOWN, so a click reported without a recorded down carries
     * -1 for the down point.
     */
    private float downX = -1f, downY = -1f;

    SplashViewWrapper(SplashAd splashAd) {
        this.splashAd = splashAd;
        this.adBean = splashAd.getAdBean();
    }

    /**
     * @param action 3 renders, 1 shows
     */
    void handleAction(int action) {
        if (action == 3) {
            render();
        } else if (action == 1) {
            show();
        }
    }

    private void render() {
        // Each render makes a new view, and getView returns whichever one was made last.
        imageView = new ImageView(splashAd.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image was cached when the ad entered the pool, so it is read from the disk cache.
        ImageDownloadHelper.loadImageView(adBean.getAdImgUrl(), imageView, adBean, 2, new ImageDownloadHelper.ImageListener() {
            @Override
            public void onImagesCached(byte[] data) {
                // onAdLoaded comes only after the image is in the view, so a later show has
                // something to draw.
                splashAd.getInternalListener().onAdLoaded();
            }

            @Override
            public void onImagesFailedToCache(TaErrorCode errorCode) {
                AdLogUtil.Log().d("ssp_splash", "splash image cannot be rendered");
                splashAd.getInternalListener().onError(errorCode);
            }
        });
    }

    private void show() {
        // The splash view is put on screen before the exposure session starts watching the image.
        splashAd.showSplashView();
        ExposureSession session = ExposureManager.getInstance().getSession(adBean);
        // The session records whether the ad is still valid at show time.
        session.setAdValid(AdsConfig.isAdValid(adBean));
        session.bindView(imageView, new ExposureCallbackAdapter() {
            @Override
            public void onImpression(AdsDTO ad) {
                splashAd.getInternalListener().onAdShow();
            }
        });
        final ViewGestureDetector gestureDetector = new ViewGestureDetector(splashAd.getContext());
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is fed to the detector, which decides whether the gesture as a whole
                // counts as a tap.
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && gestureDetector.isClicked()) {
                    // One tap reports one click.
                    gestureDetector.setClicked(false);
                    splashAd.getInternalListener().onAdClicked(new DownUpPointBean(downX, downY,
                            event.getX(), event.getY(), v.getMeasuredHeight(), v.getMeasuredWidth()));
                }
                // Consuming every event keeps the down through up stream coming to this listener,
                // so the click is reported from here alone.
                return true;
            }
        });
    }

    View getView() {
        return imageView;
    }

    void destroy() {
        // Removing the session stops impression measuring; the null check covers a destroy that
        // comes before render.
        ExposureManager.getInstance().removeSession(adBean);
        if (null != imageView) {
            imageView.setOnTouchListener(null);
            imageView.setImageDrawable(null);
        }
    }
}
