/*
 * Shows a full-screen interstitial ad and reports what happens through broadcasts sent only to
 * this app's package. The ad image URL, broadcast prefix and AdChoices data arrive as serialized
 * Intent extras. onCreate reads the extras and binds an exposure session to the image view. It
 * then downloads the ad image and the AdChoices icon, and adds the click and touch listeners only
 * once the image is attached. Each event (impression, click, close, AdChoices click, load error)
 * is sent as an Intent whose action is the bean's prefix plus a Constants action. The touch
 * listener stores down and up points in fields that handleAdClick packs into the click broadcast,
 * and onDestroy drops the session and recycles the bitmap.
 */
package com.cloud.hisavana.sdk.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.bean.InterstitialBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureCallbackAdapter;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureSession;
import com.cloud.hisavana.sdk.common.constant.Constants;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.widget.TadmWebView;
import com.cloud.hisavana.sdk.common.http.DownLoadRequest;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.core.click.AdClickTracker;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;

/**
 * interstitial ad activity
 */
public class TAdActivity extends Activity {
    /**
     * Both are set in onCreate from the launch Intent; if either is missing the activity finishes
     * at once, so the rest of the code treats them as present.
     */
    private InterstitialBean interstitialBean = null;
    private AdsDTO adsDTO = null;

    private ImageView adImageView;
    private TadmWebView webView;
    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
     * passes the 2-second check in handleAdClick.
     */
    private long lastClickTime;
    private AAdChoicesView adChoicesView;

    /**
     * The exposure session bound to adImageView calls this; each impression it reports becomes a
     * show broadcast.
     */
    private ExposureSession.ExposureListener impressionListener = new ExposureCallbackAdapter() {
        @Override
        public void onImpression(AdsDTO adBean) {
            AdLogUtil.LOG.d("view has impression");
            sendShowBroadcast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad_layout);
        ImageView closeImage = findViewById(R.id.close_image);
        closeImage.setOnClickListener(closeClickListener);
        adChoicesView = findViewById(R.id.ad_choices_view);
        adImageView = findViewById(R.id.interstitial_img);
        // The extras are read under the keys "InterstitialBean" and "mAdBean"; without an Intent
        // both stay null and the next check closes the screen.
        if (this.getIntent() != null) {
            interstitialBean = (InterstitialBean) this.getIntent().getSerializableExtra("InterstitialBean");
            adsDTO = (AdsDTO) this.getIntent().getSerializableExtra("mAdBean");
        }

        if (null == interstitialBean || null == adsDTO) {
            AdLogUtil.LOG.e("TAdActivity --> null == mInterstitialBean || null == mAdBean");
            finish();
            return;
        }

        // The session is looked up by the ad object and released with the same key in onDestroy;
        // its validity flag is set from AdsConfig before the view is bound.
        ExposureSession adSession = ExposureManager.getInstance().getSession(adsDTO);
        adSession.setAdValid(AdsConfig.isAdValid(adsDTO));
        adSession.bindView(adImageView, impressionListener);

        // If the image request fails, or returns a missing or recycled image, the error is
        // broadcast and the activity closes instead of showing an empty screen.
        DownLoadRequest request = new DownLoadRequest()
                .setServiceType(1)
                .setListener(new DrawableResponseListener() {
                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        //get adm response error
                        TAdActivity.this.sendErrorBroadcast(adError.getErrorCode(), adError.getErrorMessage());
                        finish();
                    }

                    @Override
                    public void onRequestSuccess(int statusCode, byte[] responseBody, AdImage adImage) {
                        if (adImage != null && !adImage.isAdImageRecycled()) {
                            adImage.attachView(adImageView);
                            // The listeners are attached only after the image is shown, so taps
                            // before that produce no click broadcast.
                            adImageView.setOnClickListener(new ImageClickListener());
                            adImageView.setOnTouchListener(new TouchPointListener());
                        } else {
                            //bitmap is null
                            TAdActivity.this.sendErrorBroadcast(statusCode, "bitmap is null");
                            finish();
                        }
                    }
                })
                .setUrl(interstitialBean.getRenderContent())
                .setAdsDTO(adsDTO, 2);
        AdLogUtil.LOG.d("use image to show ad adm is:= " + interstitialBean.getRenderContent());
        request.netRequestPreExecute();

        // Loads the AdChoices icon into its view; a failure is ignored and the view keeps its
        // size.
        ImageDownloadHelper.loadImageView(interstitialBean.adChoiceImageUrl, adChoicesView, adsDTO, 2, new ImageDownloadHelper.ImageListener() {
            @Override
            public void onImagesCached(byte[] data) {
                // The height is fixed at the default size and the width keeps the icon's aspect
                // ratio. For example, a 40 px default and a 60x30 icon give 40*60/30 = 80 px wide.
                // Integer math truncates the result.
                int defaultSize = ScreenUtil.dip2px(Constants.adChoiceViewSizeBig);
                int w = defaultSize;
                if (adChoicesView.getDrawable() != null) {
                    w = defaultSize * adChoicesView.getDrawable().getIntrinsicWidth() / adChoicesView.getDrawable().getIntrinsicHeight();
                }
                // Existing layout params are changed in place; new ones are created only when the
                // view has none.
                if (adChoicesView.getLayoutParams() != null) {
                    adChoicesView.getLayoutParams().width = w;
                    adChoicesView.getLayoutParams().height = defaultSize;
                } else {
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, defaultSize);
                    adChoicesView.setLayoutParams(layoutParams);
                }
                // Minimum sizes are set too, so the view does not shrink below the computed box.
                adChoicesView.setMinimumWidth(w);
                adChoicesView.setMinimumHeight(defaultSize);
            }

            @Override
            public void onImagesFailedToCache(TaErrorCode errorCode) {

            }
        });
        // AdChoices clicks send their own action and pass the click URL to AdClickTracker, outside
        // the 2-second check.
        adChoicesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //broadcast adchoice action
                TAdActivity.this.broadcastAction(Constants.ACTION_INTERSTITIAL_ADCHOICE_CLICK, new Intent());
                //adchoice click tracker
                AdClickTracker.handleClick(CoreUtil.getContext(), interstitialBean.adChoiceClickUrl);
            }
        });
    }

    private void sendShowBroadcast() {
        AdLogUtil.LOG.d("track = onAdShow");
        //broadcast show action
        this.broadcastAction(Constants.ACTION_INTERSTITIAL_SHOW, new Intent());
    }

    /**
     * Error details travel as the "error_msg" and "error_code" extras.
     */
    private void sendErrorBroadcast(int errorCode, String msg) {
        Intent errorIntent = new Intent();
        errorIntent.putExtra("error_msg", msg);
        errorIntent.putExtra("error_code", errorCode);
        //broadcast error action
        this.broadcastAction(Constants.ACTION_INTERSTITIAL_ERROR, errorIntent);
    }

    /**
     * handles close and ad clicks, ignoring clicks within 2 seconds of the last one
     *
     * @param adUrl clicked url, may be empty
     */
    private void handleAdClick(View view, String adUrl) {
        // The whole handler is wrapped, so any exception is only logged and the activity stays
        // open.
        try {
            AdLogUtil.LOG.d("asyncAction");
            long currentTime = System.currentTimeMillis();
            final long timeDif = currentTime - lastClickTime;
            // A click within 2000 ms of the last accepted one is dropped and does not move
            // lastClickTime. For example, after an accepted click at 10000, a click at 11500 is
            // ignored and one at 12100 is accepted (2100 > 2000).
            if (timeDif > 2000) {
                // The close button is recognized by the "ad_close" tag set in closeClickListener;
                // any other view counts as an ad click.
                if (view.getTag() instanceof String && "ad_close".equals(view.getTag())) {
                    //close button click
                    this.broadcastAction(Constants.ACTION_INTERSTITIAL_CLOSE, null);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    //other button click
                    Intent current = new Intent();
                    // The points come from TouchPointListener and stay -1 when no touch was
                    // recorded; the view's measured height and width are sent with them.
                    current.putExtra("pointBean", new DownUpPointBean(downX, downY, upX, upY, view.getMeasuredHeight(), view.getMeasuredWidth()));
                    // With a non-empty URL the broadcast also carries "ad_clicked_url";
                    // ImageClickListener passes null, so its clicks take the other branch.
                    if (!TextUtils.isEmpty(adUrl)) {
                        //if has adurl
                        current.putExtra("ad_clicked_url", adUrl);
                        this.broadcastAction(Constants.ACTION_INTERSTITIAL_CLICK, current);
                    } else {
                        this.broadcastAction(Constants.ACTION_INTERSTITIAL_CLICK, current);
                    }
                }
                // Only accepted clicks reset the timer.
                lastClickTime = currentTime;
            }
        } catch (Throwable e) {
            AdLogUtil.LOG.d(e.getLocalizedMessage());
        }
    }

    /**
     * broadcast click show close
     *
     * @param action
     * @param intent if intent is null will create a new Intent()
     */
    private void broadcastAction(String action, Intent intent) {
        // The final action is the bean's prefix plus the constant, so receivers must register for
        // the prefixed name.
        intent = (intent == null ? new Intent() : intent);
        intent.setAction(interstitialBean.getBroadCastPrefix() + action);
        intent.setPackage(getPackageName());
        AdLogUtil.LOG.d("sendBroadcast action: " + intent.getAction());
        this.sendBroadcast(intent);
    }

    @Override
    @TargetApi(5)
    protected void onPause() {
        super.onPause();
        // Zero animation resources make the screen leave with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Ad image clicks go through the same 2-second check with no URL.
     */
    protected class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleAdClick(v, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExposureManager.getInstance().removeSession(adsDTO);
        // The bitmap is recycled and the drawable cleared, so the view no longer points at
        // released pixels.
        if (adImageView != null && null != adImageView.getDrawable()) {
            if (adImageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) adImageView.getDrawable();
                if (bd != null) {
                    Bitmap bitmap = bd.getBitmap();

                    if (null != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
                adImageView.setImageDrawable(null);
            } else if (adImageView.getDrawable() instanceof Drawable) {
                adImageView.setImageDrawable(null);
            }
        }

        if (null != webView) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press sends the same close broadcast as the close button, but skips the 2-second
        // check.
        AdLogUtil.LOG.d("sendBroadcast(TAG_CLOSE);");
        //close button click
        this.broadcastAction(Constants.ACTION_INTERSTITIAL_CLOSE, null);
        super.onBackPressed();
    }

    /**
     * -1 means no touch has been recorded yet; the values are view-local coordinates from
     * MotionEvent getX and getY.
     */
    private float downX = -1;
    private float downY = -1;
    private float upX = -1;
    private float upY = -1;

    //record touch position
    private class TouchPointListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the down and up points are kept; move and cancel events leave the fields as
            // they are.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    upY = event.getY();
                    break;
                default:
                    break;
            }

            // Returning false leaves the event unconsumed, so the view still handles it and fires
            // its click listener after the up point is stored.
            return false;
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //close button click
            view.setTag("ad_close");
            handleAdClick(view, null);
            // finish runs whether or not handleAdClick accepted the click, so the close button
            // closes the screen even within 2 seconds of an ad click.
            finish();
        }
    };
}
/**
 * Close         点击关闭：ACTION_INTERSTITIAL_CLOSE
 * CLICK     广告点击：ACTION_INTERSTITIAL_CLICK
 * SHOW        全屏曝光：ACTION_INTERSTITIAL_SHOW
 * ADCHOICE  全屏adchoice点击：ACTION_INTERSTITIAL_ADCHOICE_CLICK
 * ERROR       加载全屏资源失败：ACTION_INTERSTITIAL_ERROR
 */
