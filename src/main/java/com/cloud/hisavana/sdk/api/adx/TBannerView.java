package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.banner.BannerAd;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

/**
 * ssp Banner广告接口
 */
public class TBannerView extends RelativeLayout {

    /**
     * Final and assigned in every constructor, so it is never null after construction. Only
     * isOfflineAd, getAdStatus and loadAd(BidInfo) check it anyway; the other methods call it
     * directly.
     */
    protected final BannerAd adImpl;

    public TBannerView(final Context context, final String placementId) {
        super(context);
        adImpl = new BannerAd(context, this, placementId);
    }

    /**
     * Instantiates a new ssp banner view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TBannerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new ssp banner view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TBannerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String placementId = null;
        // Only attributes actually set in XML are visited by the index loop. If placementId is
        // absent, it stays null and null is passed on to the implementation.
        final TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.AdBannerView);
        final int indexCount = types.getIndexCount();
        for (int n = 0; n < indexCount; n++) {
            final int attr = types.getIndex(n);
            if (attr == R.styleable.AdBannerView_placementId) {
                placementId = types.getString(attr);
            }
        }

        // Logs only when at least one AdBannerView attribute was present, even if none of them was
        // placementId.
        if (types.getIndexCount() > 0) {
            AdLogUtil.Log().d("ssp", "placementId=" + placementId);
        }
        // 回收资源
        types.recycle();
        // All reads from the TypedArray finish before recycle, and the implementation is built
        // only afterwards. It receives this view itself plus the parsed placement id.
        adImpl = new BannerAd(context, TBannerView.this, placementId);
    }

    /**
     * 离线广告使用
     * 是否是离线广告
     *
     * @return offline ad or not
     */
    public boolean isOfflineAd() {
        return null != adImpl && adImpl.isOfflineAd();
    }

    /**
     * 获取广告状态
     *
     * @deprecated use {@link TBannerView#isReady()}
     */
    @Deprecated
    public int getAdStatus() {
        // Maps isReady onto the old status codes: 0 means ready, -1 means not ready.
        if (null != adImpl && isReady()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 离线广告使用
     * 设置是否是离线广告
     *
     * @param mIsOfflineAd 是否是离线广告
     */
    public void setOfflineAd(final boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);
    }

    /**
     * Gets bid price.
     *
     * @return the bid price
     */
    public double getBidPrice() {
        return adImpl.getPrice();
    }

    /**
     * 竞价广告使用
     * Retrieve bid.
     */
    public void retrieveBid() {
        // Bidding and non-bidding loads share one call, loadAd(boolean). true here is the bidding path,
        // and loadAd() passes false.
        adImpl.loadAd(true);
    }

    /**
     * 竞价广告使用
     * Load ad.
     *
     * @param bidInfo the bid info
     */
    public void loadAd(final BidInfo bidInfo) {
        if (null != adImpl) {
            adImpl.loadAd(bidInfo);
        }
    }

    /**
     * Sets placement id.
     *
     * @param placementId the placement id
     */
    public void setPlacementId(final String placementId) {
        adImpl.updatePlacementId(placementId);
    }

    /**
     * Show.
     */
    public void show() {
        adImpl.checkAndShow();
    }

    /**
     * Sets listener.
     *
     * @param adListener the ad listener
     */
    public void setListener(final AdListener adListener) {
        adImpl.setListener(adListener);
    }

    public boolean isReady() {
        return adImpl.isLoaded() && adImpl.isAdValid();
    }

    public boolean isLoaded() {
        return adImpl.isLoaded();
    }

    /**
     * 非竞价广告 请求普通广告/离线广告 监听需要委托到{@link #setListener(AdListener)}
     */
    public void loadAd() {
        adImpl.loadAd(false);
    }

    /**
     * Destroy.
     */
    public void destroy() {
        adImpl.destroy();
    }

    public int getFillAdType(){
        return adImpl.getFillAdType();
    }
}
