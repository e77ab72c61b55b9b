/*
 * Runs one banner ad slot. onAdsLoaded keeps the first AdsDTO and asks BannerRender to render it;
 * checkAndShow then decides whether to show, re-show or skip, and refreshView hands off to the
 * helper. renderNativeBanner fills an inflated template from the ad's native data. attachWebBanner
 * instead places a prepared WebView under a small overlay layout. Both paths bind the same
 * exposure listener to an ExposureSession keyed by adBean. Touch listeners write shared down/up
 * coordinates that the click paths later read, so a touch must come before the click it describes.
 */
package com.cloud.hisavana.sdk.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.adx.AdxBannerAd;
import com.cloud.hisavana.sdk.adx.base.AdClickHandler;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.loader.base.BaseAd;
import com.cloud.hisavana.sdk.common.adapter.BannerAdapter;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureCallbackAdapter;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureSession;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.common.widget.ViewGestureDetector;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;

import java.util.List;

/**
 * Type code 2 is passed to BaseAd and returned again by getAdType, so the two must stay equal.
 */
public class BannerAd extends BaseAd {
    private ViewGroup container;
    private Context appContext;
    private AdsDTO adBean = null;
    private View adView = null;
    private BannerAdapter adapter;
    /**
     * Used only on the WebView path: its clicked flag tells user taps apart from navigations the
     * page starts by itself.
     */
    private final ViewGestureDetector gestureDetector = new ViewGestureDetector(CoreUtil.getContext());
    /**
     * -1 means no touch recorded yet. These values are never reset, so a click report carries the
     * most recent touch points even if they came from an earlier gesture.
     */
    private float downX = -1f, downY = -1f, upX = -1f, upY = -1f;
    /**
     * Time of the last reported click, for the 2000 ms debounce in onAdClick; it starts at 0, so
     * the first click always passes.
     */
    private long lastClickTime;
    ImageView bannerImage;
    BannerRender helper;


    @Override
    protected void onAdsLoaded(List<AdsDTO> adBeanList) {
        // Drops the exposure session of the ad being replaced, so impressions stop being tracked
        // for a bean that is no longer shown.
        if (null != adBean) {
            ExposureManager.getInstance().removeSession(adBean);
        }
        // Only the first ad is used, so the list must not be empty; a null first element stops the
        // flow before rendering.
        adBean = adBeanList.get(0);
        if (adBean == null) {
            AdLogUtil.Log().d("ssp", "mAdBean is null,terminate flow");
            return;
        }
        AdLogUtil.Log().d("ssp", "*----> banner adPsType is " + adBean.getAdPsType());
        startLoad();
    }

    private void startLoad() {
        helper.render();
        AdLogUtil.Log().d("ssp", "start load ad");
    }


    /**
     * Only the application context is kept. The adapter is bound to the placement and to BaseAd's
     * callback before the render helper is built, because the helper receives this half-built
     * object.
     */
    public BannerAd(Context context, ViewGroup container, String placementId) {
        super(2, placementId);
        this.container = container;
        this.appContext = context.getApplicationContext();
        adapter = new AdxBannerAd(placementId);
        adapter.setListener(callback);
        helper = new BannerRender(this);
    }


    /**
     * Updates both this object and the adapter, so the next loadAd request goes out with the new
     * id.
     */
    public void updatePlacementId(String placementId) {
        this.placementId = placementId;
        adapter.setPlacementId(placementId);
    }

    @Override
    protected boolean canRequest() {
        // The container is cleared only when the adapter accepts the request. If loadAd returns
        // false, the banner currently shown stays in place.
        if (adapter.loadAd(requestId, requestType)) {
            if (null != container) {
                container.removeAllViews();
            }
            return true;
        }
        return false;
    }

    public void destroy() {

        // Every step touches views, so the cleanup is posted to the main thread rather than run on
        // the calling thread.
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                // Only a BitmapDrawable's bitmap is recycled, and it is recycled before the
                // drawable is cleared, so the ImageView never has to draw a recycled bitmap later.
                // Any other drawable is only detached.
                if (null != bannerImage && null != bannerImage.getDrawable()) {
                    if (bannerImage.getDrawable() instanceof BitmapDrawable) {
                        BitmapDrawable bd = (BitmapDrawable) bannerImage.getDrawable();
                        if (null != bd) {
                            Bitmap bitmap = bd.getBitmap();
                            if (null != bitmap && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        bannerImage.setImageDrawable(null);
                    } else if (bannerImage.getDrawable() instanceof Drawable) {
                        bannerImage.setImageDrawable(null);
                    }

                }

                // Rendering resources and the adapter are released first, then any pending request
                // is cancelled, and finally the views and exposure session are dropped.
                helper.releaseWebView();
                adapter.destroy();
                cancelRequest();
                if (null != container) container.removeAllViews();

                ExposureManager.getInstance().removeSession(adBean);

            }
        });

    }

    @Override
    public int getAdType() {
        return 2;
    }

    AdsDTO getAdBean() {
        return adBean;
    }

    AdListener getAdListener() {
        return getCallback();
    }

    public boolean isLoaded() {
        return adLoaded;
    }

    BannerAdapter getClickTracker() {
        return adapter;
    }

    /**
     * Shared by both render paths; on the first impression the session reports, it forwards
     * onAdShow to the listener, if one is set.
     */
    private ExposureSession.ExposureListener exposureListener = new ExposureCallbackAdapter() {
        @Override
        public void onImpression(AdsDTO adBean) {
            super.onImpression(adBean);
            AdLogUtil.Log().d("ssp", "view has impression,start report track---------------------------------");
            if (null == getAdListener()) return;
            getAdListener().onAdShow();
        }
    };


    /**
     * Must run on the main thread. There are three cases: a valid ad not yet shown is rendered; a
     * valid ad already shown gets its session removed and adShown cleared, so the re-render counts
     * as a fresh impression; an invalid ad is only logged. defaultAd skips the validity check.
     */
    public void checkAndShow() {
        Preconditions.checkIsOnMainThread();
        if (null == container || null == adBean) {
            AdLogUtil.Log().d("ssp", "mViewGroup or mAdBean = null");
            return;
        }

        boolean isValid = isAdValid();
        // defaultAd forces the ad to count as valid regardless of AdsConfig.
        if (defaultAd) isValid = true;
        if (isValid && !adShown) {
            refreshView();
        } else if (isValid) {
            adShown = false;
            ExposureManager.getInstance().removeSession(adBean);
            refreshView();
        } else {
            AdLogUtil.Log().d("ssp", "ad not condition to use");
        }
    }

    /**
     * 创建模版广告
     */
    void renderNativeBanner(AdImage adImage) {
        //1. 加载并填充模版
        //2. 广告的布局容器，必须加上展示的view中
        //3. 进行曝光回调和点击控制
        //4. 加载广告素材Image
        //5.ADChoices处理

        if (null == adBean || null == container) return;
        // The container must be a RelativeLayout, otherwise the cast below throws. It is emptied
        // before the native-data check, so a bean without native data or style leaves the slot
        // blank.
        container.removeAllViews();
        ((RelativeLayout) container).setGravity(Gravity.CENTER);

        if (null == adBean.getNativeObject() || null == adBean.getMaterialStyle()) {
            AdLogUtil.Log().d("ssp", "TranBanner --> null == mAdBean.nativeBean || null == mAdBean.materialStyle");
            return;
        }

        //1. 加载并填充模版

        AdLogUtil.Log().d("ssp", "*----> TranBanner --> MaterialStyle =" + adBean.getMaterialStyle());
        //填充模版
        switch (adBean.getMaterialStyle()) {
            // Only the 2030x styles attach touch and click listeners to the root view. B3201 and
            // B20304 get clicks only through ivBanner further down, if their layout has one.
            case "B3201":
                adView = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_style_3201_layout, container, false);

                break;
            case "B20301":
            case "B20302":
            case "B20303":
                adView = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_style_20301_20302_20303_layout, container, false);
                adView.findViewById(R.id.clRoot).setOnTouchListener(new PointTouchListener());
                adView.findViewById(R.id.clRoot).setOnClickListener(new ViewClickListener());
                break;
            case "B20304":
                adView = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_style_20304_layout, container, false);
                break;
            default:
                AdLogUtil.Log().d("ssp", "TranBanner --> 没有匹配到 materialStyle --> 配置错误 materialStyle=" + adBean.getMaterialStyle());
                return;
        }


        // The session is bound to the inflated view before any content is filled, so exposure
        // measuring starts on this exact view.
        ExposureSession session = ExposureManager.getInstance().getSession(adBean);
        session.setAdValid(AdsConfig.isAdValid(adBean));
        session.bindView(adView, exposureListener);

        switch (adBean.getMaterialStyle()) {
            // B20301 shows title, description and button text; B20302 hides the description;
            // B20303 swaps the fields, putting the title in tvDescription and the description in
            // tvName. B3201 and B20304 get no text here.
            case "B20301":
                ((TextView) adView.findViewById(R.id.tvName)).setText(adBean.getNativeObject().getTitleTxt());
                ((TextView) adView.findViewById(R.id.tvDescription)).setText(adBean.getNativeObject().getDescriptionTxt());
                ((TextView) adView.findViewById(R.id.tvBtn)).setText(adBean.getNativeObject().getButtonTxt(adBean.getInstallApk()));

                break;
            case "B20302":
                ((TextView) adView.findViewById(R.id.tvName)).setText(adBean.getNativeObject().getTitleTxt());
                ((TextView) adView.findViewById(R.id.tvBtn)).setText(adBean.getNativeObject().getButtonTxt(adBean.getInstallApk()));
                ((TextView) adView.findViewById(R.id.tvDescription)).setVisibility(TextView.GONE);
                break;
            case "B20303":
                ((TextView) adView.findViewById(R.id.tvDescription)).setText(adBean.getNativeObject().getTitleTxt());
                ((TextView) adView.findViewById(R.id.tvName)).setText(adBean.getNativeObject().getDescriptionTxt());
                ((TextView) adView.findViewById(R.id.tvBtn)).setText(adBean.getNativeObject().getButtonTxt(adBean.getInstallApk()));

                break;
            default:
                break;
        }

        // tvName is drawn in fake bold in every style whose layout has it, including B20303, where
        // it holds the description.
        TextView textView = adView.findViewById(R.id.tvName);
        if (null != textView && null != textView.getPaint()) {
            TextPaint tp = textView.getPaint();
            tp.setFakeBoldText(true);
        }



        //3. 加载广告素材
        bannerImage = adView.findViewById(R.id.ivBanner);
        // The banner image and the icon are both handed to the same AdImage. Only the banner image
        // records touch points and reports clicks.
        if (null != bannerImage) {
            adImage.attachView(bannerImage);
            bannerImage.setOnTouchListener(new PointTouchListener());
            bannerImage.setOnClickListener(new ViewClickListener());
        }

        ImageView ivIcon = adView.findViewById(R.id.ivIcon);
        if (null != ivIcon) {
            adImage.attachView(ivIcon);
        }

        //4.加载ADChoices
        ImageView ivAdChoices = adView.findViewById(R.id.ivAdChoices);
        if (null != ivAdChoices) {
            ImageDownloadHelper.loadImageView(adBean.getAdChoiceImageUrl(), ivAdChoices, adBean,
                    3, null);
        }

        // The choices click listener is set after the image load starts, and the view then joins
        // the container at full width and content height.
        ivAdChoices.setOnClickListener(new ChoicesClickListener());
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (null != container.getBackground()) {
            // Alpha 0 makes the container's own background transparent, so only the ad view shows.
            container.getBackground().setAlpha(0x00);
        }

        container.setVisibility(View.VISIBLE);
        AdLogUtil.Log().d("ssp", "ad banner show...");
    }

    /**
     * 直接用webview进行渲染
     */
    void attachWebBanner(WebView webView) {
        // The container is cleared and re-centred before the null check, so a null WebView leaves
        // an empty slot.
        container.removeAllViews();
        ((RelativeLayout) container).setGravity(Gravity.CENTER);

        if (webView == null) return;

        adView = webView;
        ExposureSession session = ExposureManager.getInstance().getSession(adBean);
        session.setAdValid(AdsConfig.isAdValid(adBean));
        session.bindView(adView, exposureListener);

        // Returning false lets the WebView still handle every event, while the gesture detector
        // and the down/up points are fed on the side.
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        break;
                }
                return false;
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A navigation counts as an ad click only right after a detected tap; the flag is
                // reset so one tap reports at most one click. Returning true stops the WebView
                // from loading the URL itself, even when the request is null or reporting fails.
                // Navigations without a tap return false and load normally.
                if (gestureDetector.isClicked()) {
                    AdLogUtil.Log().d("ssp", "banner adm shouldOverrideUrlLoading");
                    gestureDetector.setClicked(false);
                    try {
                        if (request == null) return true;
                        Uri uri = request.getUrl();
                        if (uri == null) return true;
                        // The navigated URL replaces the bean's click URL before the tracker
                        // handles the click, so the report uses the link the page actually opened.
                        adBean.setClickUrl(uri.toString());
                        getClickTracker().handleClick(view.getContext(), adBean,
                                new DownUpPointBean(downX, downY, upX, upY,
                                        view.getMeasuredHeight(), view.getMeasuredWidth())
                        );
                        AdLogUtil.Log().d("ssp", "TranBanner shouldOverrideUrlLoading start landingPage,url is " + uri);
                        if (null != getAdListener()) {
                            getAdListener().onAdClicked(
                                    new DownUpPointBean(downX, downY, upX, upY,
                                            view.getMeasuredHeight(), view.getMeasuredWidth())
                            );
                        }
                    } catch (Exception ex) {
                        AdLogUtil.Log().e("ssp", "TranBanner attachBannerToViewTree ex " + ex);
                    }

                    return true;
                }
                return false;
            }
        });

        // The WebView fills the container. The template added next sits on top of it and holds
        // only the logo and the AdChoices button; from then on, adView refers to that overlay, not
        // to the WebView.
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        adView = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_style_3201_layout, container, false);
        container.addView(adView);
        ImageView icon = adView.findViewById(R.id.ivIcon);
        ImageView adChoice = adView.findViewById(R.id.ivAdChoices);
        // The logo loads only when the bean has native data with a logo URL; the AdChoices image
        // needs only the bean.
        if (null != icon && null != adBean && null != adBean.getNativeObject() && adBean.getNativeObject().getLogoUrl() != null) {
            ImageDownloadHelper.loadImageView(adBean.getNativeObject().getLogoUrl(), icon, adBean,
                    1, null);
        }
        if (null != adChoice && null != adBean) {
            ImageDownloadHelper.loadImageView(adBean.getAdChoiceImageUrl(), adChoice, adBean,
                    3, null);

            adChoice.setOnClickListener(new ChoicesClickListener());
        }


        List<String> scales = getAdBean().getScales();

        // Sizing must come after addView, because that is where the WebView gets the layout params
        // changed here. Only the first scale is read. For "20:3" on a 1080 px wide window, the
        // height is 1080 * 3 / 20 = 162 and the width 1080.
        if (null != scales && scales.size() > 0) {
            switch (scales.get(0)) {
                case "20:3":
                    webView.getLayoutParams().height = ScreenUtil.getWinWidth() * 3 / 20;
                    webView.getLayoutParams().width = ScreenUtil.getWinWidth();
                    break;
                // With "3:2" the height comes from the window height rather than the width: a 1920
                // px tall window gives 1920 * 2 / 3 = 1280. Any other scale keeps the match-parent
                // size set by addView.
                case "3:2":
                    webView.getLayoutParams().height = ScreenUtil.getWinHeight() * 2 / 3;
                    webView.getLayoutParams().width = ScreenUtil.getWinWidth();
                    break;
                default:
                    break;
            }
        }

        webView.setVisibility(View.VISIBLE);

        AdLogUtil.Log().d("ssp", "banner attachBannerToViewTree");
        if (null != container.getBackground()) {
            container.getBackground().setAlpha(0x00);
        }
        container.setVisibility(View.VISIBLE);
    }


    //判断对象是否可以使用
    public boolean isAdValid() {
        // Validity is decided entirely by AdsConfig for the current bean.
        return AdsConfig.isAdValid(adBean);
    }

    /**
     * 获取当前广告价格
     */
    public double getPrice() {
        // With no ad loaded, the price is 0.0 rather than an exception.
        if (null != adBean) {
           return adBean.getFirstPrice();
        } else {
            return 0.0D;
        }
    }

    /**
     * With no ad loaded, an empty string stands in for the request id.
     */
    public String getRid() {
        if (null != adBean) {
            return adBean.getRid();
        } else {
            return "";
        }
    }

    /**
     * Without a loaded ad, the second price is dropped silently.
     */
    public void setSecondPrice(double secondPrice) {
        if (null != adBean) {
            adBean.setSecondPrice(secondPrice);
        }
    }


    /**
     * If no ad has loaded, the whole container is hidden instead of rendering an empty view.
     */
    private void refreshView() {

        if (adLoaded && null != adBean) {
            helper.showAd();
        } else {
            AdLogUtil.Log().d("ssp", "no ad show, set visible gone");
            container.setVisibility(View.GONE);
        }
    }


    /**
     * Clicks within 2000 ms of the last reported one are ignored. For example, a click at t=10000
     * is reported, one at t=11500 is dropped (1500 ms), and one at t=12001 is reported.
     * lastClickTime moves only after both the tracker and the listener return without throwing.
     */
    private void onAdClick(View view) {
        try {
            if (null == adBean) return;
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastClickTime > 2000) {
                getClickTracker().handleClick(view.getContext(), adBean,
                        new DownUpPointBean(downX, downY, upX, upY, view.getMeasuredHeight(), view.getMeasuredWidth())
                );
                if (null != getAdListener()) {
                    getAdListener().onAdClicked(new DownUpPointBean(downX, downY, upX, upY, view.getMeasuredHeight(), view.getMeasuredWidth()));
                }
                lastClickTime = nowTime;
            }
        } catch (Throwable e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    //============================== click  ============================================================
    private class PointTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    upY = event.getY();
                    break;
            }
            return false;
        }
    }

    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onAdClick(v);
        }
    }

    /**
     * Opens the AdChoices handling for the current bean; it does nothing when no ad is loaded.
     */
    private class ChoicesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (null == adBean) return;
            AdClickHandler.handleAdChoiceClick(view.getContext(), adBean);
        }
    }


}
