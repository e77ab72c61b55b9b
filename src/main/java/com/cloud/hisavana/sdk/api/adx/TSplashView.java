package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.splash.SplashAd;

/**
 * 开屏广告View
 */
public class TSplashView extends RelativeLayout {

    /**
     * Starts null, but every constructor reaches init, so it is set once construction finishes.
     */
    protected SplashAd adImpl = null;
    private RelativeLayout container = null;

    /**
     * 引用开屏广告布局
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TSplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 引用开屏广告布局
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr attribute string
     */
    public TSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The XML constructors carry no placement id, so an empty string goes in. A placement can
        // be given later through setPlacementId.
        init(context, "");
    }

    /**
     * 初始化开屏广告
     *
     * @param context       the context
     * @param mSlotAdSource 广告位  子广告位
     */
    public TSplashView(Context context, String mSlotAdSource) {
        // Passing null attrs skips XML attribute handling entirely.
        super(context, null);
        init(context, mSlotAdSource);
    }

    /**
     * 初始化开屏广告
     *
     * @param context      the context
     * @param mPlacementId 广告位
     */
    private void init(Context context, String mPlacementId) {
        // The implementation gets this inner container, not the view itself. The container is
        // attached first, filling the view at MATCH_PARENT, so it is already in the hierarchy when
        // handed over.
        container = new RelativeLayout(getContext());
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adImpl = new SplashAd(context, container, mPlacementId);
    }

    /**
     * 离线广告使用
     * 是否为离线广告
     *
     * @return the boolean  true 离线广告
     */
    public boolean isOfflineAd() {
        return null != adImpl && adImpl.isOfflineAd();
    }

    /**
     * 获取广告状态
     *
     * @deprecated use {@link TSplashView#isReady()}
     */
    @Deprecated
    public int getAdStatus() {
        // 0 for ready and -1 for not ready, the same mapping as the other ad types.
        if (!isReady()) {
            return -1;
        }
        return 0;
    }

    /**
     * 离线广告使用
     * 是否是离线广告
     *
     * @param mIsOfflineAd the is offline ad
     */
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);     // 离线广告设置
    }

    /**
     * Gets bid price.
     *
     * @return the bid price
     */
    public double getBidPrice() {
        return adImpl.getFirstPrice();
    }

    /**
     * 召回竞价
     */
    public void retrieveBid() {
        // true selects bidding and loadAd() passes false.
        adImpl.loadAd(true);
    }

    /**
     * 加载竞价广告
     *
     * @param bidInfo 竞价广告
     */
    public void loadAd(final BidInfo bidInfo) {
        if (null != adImpl) {
            adImpl.loadAd(bidInfo);
        }
    }

    /**
     * 判断广告是否可以展示
     *
     * @return true/false
     */
    public boolean isReady() {
        AdLogUtil.Log().e("SplashView ", "isReady " + adImpl.isReady());
        return null != adImpl && adImpl.isReady();
    }

    /**
     * 设置子广告位
     *
     * @param mSlotAdSource 子广告位
     */
    public void setPlacementId(String mSlotAdSource) {
        adImpl.setPlacementId(mSlotAdSource);
    }

    /**
     * 设置跳过监听器
     *
     * @param mAdSkipListener AdSkipListener
     */
    public void setSkipListener(OnSkipListener mAdSkipListener) {
        adImpl.setSkipListener(mAdSkipListener);
    }

    /**
     * 设置逻辑监听器
     *
     * @param adListener AdListener
     */
    public void setListener(AdListener adListener) {
        adImpl.setListener(adListener);
    }

    /**
     * 非竞价广告，请求广告，普通、离线
     */
    public void loadAd() {
        adImpl.loadAd(false);
    }

    /**
     * 展示广告，需要在主线程
     */
    public void show() {
        // Showing must happen on the main thread. The check runs before anything reaches the
        // implementation.
        Preconditions.checkIsOnMainThread();
        adImpl.showAd();
    }

    /**
     * 销毁接口
     */
    public void destroy() {
        adImpl.destroy();
    }

    public int getFillAdType(){
        return adImpl.getFillAdType();
    }
}
