package com.cloud.hisavana.sdk.api.adx.innerapi;

import android.content.Context;
import android.util.AttributeSet;

import com.cloud.hisavana.sdk.api.adx.TBannerView;
import com.cloud.hisavana.sdk.api.listener.TaRequest;

/**
 * ssp Banner广告接口
 */
public class TInnerBannerView extends TBannerView {

    public TInnerBannerView(Context context, String placementId) {
        super(context, placementId);
    }
    /**
     * Instantiates a new ssp banner view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TInnerBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new ssp banner view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TInnerBannerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Request type, request, interval and trigger id are only forwarded here; no value is
     * validated in this class.
     */
    public void setRequestType(int requestType) {
        adImpl.setRequestType(requestType);
    }

    public void setRequest(TaRequest request) {
        adImpl.setRequest(request);
    }

    public void setScheduleTime(int interValTime) {
        adImpl.setScheduleTime(interValTime);
    }

    /**
     * Trigger-id loading uses requestAd(String), separate from loadAd() and loadAd(BidInfo).
     */
    public void loadAd(String bidTriggerId) {
        adImpl.requestAd(bidTriggerId);
    }

    /**
     * Gets bid price.
     *
     * @return the bid price
     */
    @Override
    public double getBidPrice() {
        return adImpl.getPrice();
    }

    public void setSecondPrice(double secondPrice) {
        adImpl.setSecondPrice(secondPrice);
    }

    @Override
    public void setOfflineAd(boolean mIsOfflineAd) {
        adImpl.setOfflineAd(mIsOfflineAd);
    }


    public void setTriggerId(String id) {
        adImpl.setTriggerId(id);
    }

    public boolean isAdValid() {
        return adImpl.isAdValid();
    }
}
