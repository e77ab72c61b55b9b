package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.splash.SplashAd;

/**
 * 开屏广告
 */
public class TSplash extends RelativeLayout {

    /**
     * Protected so subclasses can forward their own setters to the same manager. Every constructor
     * creates it, so it is not null after construction.
     */
    protected SplashAd splashImpl = null;
    private RelativeLayout container = null;

    /**
     * Instantiates a new T splash.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TSplash(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new T splash.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view inflated from layout XML starts with an empty placement id, so it has no
        // placement until setPlacementId is called.
        initSplash(context, "");
    }

    /**
     * Instantiates a new T splash.
     *
     * @param context     the context
     * @param placementId the placement id
     */
    public TSplash(Context context, String placementId) {
        super(context, null);
        initSplash(context, placementId);
    }

    /**
     * Init splash.
     *
     * @param context     the context
     * @param placementId the placement id
     */
    private void initSplash(Context context, String placementId) {
        // Ad content goes into this inner full-size child rather than into the view itself, so the
        // manager only adds and removes views inside the container.
        container = new RelativeLayout(getContext());
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        splashImpl = new SplashAd(context, container, placementId);
    }

    /**
     * Sets placement id.
     *
     * @param placementId the placement id
     */
    public void setPlacementId(String placementId) {
        splashImpl.setPlacementId(placementId);
    }

    /**
     * Sets allow skip out.
     *
     * @param mIsOpenDpl the m is open dpl
     */
    public void setAllowSkipOut(boolean mIsOpenDpl) {
        splashImpl.setAllowJump(mIsOpenDpl);
    }

    /**
     * Sets skip listener.
     *
     * @param listener the listener
     */
    public void setSkipListener(OnSkipListener listener) {
        splashImpl.setSkipListener(listener);
    }

    /**
     * Sets listener.
     *
     * @param adListener the ad listener
     */
    public void setListener(AdListener adListener) {
        splashImpl.setListener(adListener);
    }

    /**
     * Load ad.
     */
    public void loadAd() {
        splashImpl.loadAd(false);
    }

    /**
     * Is ad valid boolean.
     *
     * @return the boolean
     */
    public boolean isAdValid() {
        return splashImpl.isAdValid();
    }

    /**
     * Show splash ad
     */
    public void show() {
        // Show must run on the main thread, and the check happens before the manager touches any
        // view.
        Preconditions.checkIsOnMainThread();
        splashImpl.showAd();
    }

    /**
     * Destroy.
     */
    public void destroy() {
        splashImpl.destroy();
    }

}
