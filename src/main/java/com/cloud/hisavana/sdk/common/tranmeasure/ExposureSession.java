package com.cloud.hisavana.sdk.common.tranmeasure;

import android.view.View;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * The impression measuring of one ad: the view it is shown in and the listener to tell. Monitor
 * checks it on each heartbeat; the first check that finds half of the view on screen fires
 * onImpression, once. An invalid ad never fires, and a paused session is skipped.
 */
public class ExposureSession {

    private final AdsDTO adBean;
    private final MeasureInfo measureInfo = new MeasureInfo(0.5f, 0);
    private final BaseMeasure measure = BaseMeasure.create(measureInfo);
    private View adView;
    private ExposureListener listener;
    private boolean adValid;
    private boolean paused;
    private boolean impressed;

    ExposureSession(AdsDTO adBean) {
        this.adBean = adBean;
    }

    AdsDTO getAdBean() {
        return adBean;
    }

    public void setAdValid(boolean adValid) {
        this.adValid = adValid;
    }

    /**
     * Measures adView from now on, replacing any view bound before, and starts the heartbeat.
     */
    public void bindView(View adView, ExposureListener listener) {
        this.adView = adView;
        this.listener = listener;
        Monitor.getInstance().start();
    }

    public View getAdView() {
        return adView;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * One heartbeat's check.
     *
     * @return whether the session still waits for its impression
     */
    boolean check() {
        if (impressed || null == adView || !adValid) {
            return false;
        }
        if (paused) {
            return true;
        }
        if (measure.checkVisibility(measureInfo, adView) != 1) {
            return true;
        }
        impressed = true;
        AdLogUtil.Log().d("ssp_measure", "impression, shown " + measure.sizeText);
        if (null != listener) {
            listener.onImpression(adBean);
        }
        return false;
    }

    public interface ExposureListener {
        void onImpression(AdsDTO adBean);
    }
}
