package com.cloud.hisavana.sdk.data.bean.response;

import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;

import java.io.Serializable;
import java.util.List;

/**
 * One ad as the server sends it, plus the local state the SDK stamps on it (fill time, cache time,
 * impression bean, offline flags). Gson reads and writes it by field name, it is kept in the
 * preferences and on disk as JSON and passed to the activities as a Serializable extra.
 */
public class AdsDTO implements Serializable {

    private int id;
    private String rid;
    /**
     * 广告类型 1:信息流 2:banner 3:插屏 4:闪屏
     */
    private int codeSeatType;
    private String materialStyle;
    /**
     * HTML markup; a non-empty adm is rendered in a web view instead of the image.
     */
    private String adm;
    private List<String> scales;
    private double firstPrice;
    private double secondPrice;
    private String packageName;
    private boolean installApk;
    private String applicationTitle;
    private String clickUrl;
    private String deepLinkUrl;
    private String deepLinkUrlFirst;
    private List<String> storeDeeplink;
    private int adPsType;
    private String adChoiceImageUrl;
    private String adChoiceClickUrl;
    private int splashCountTime;
    private List<String> showTrackingUrls;
    private NativeBean nativeObject;

    // ==================== local state ====================

    /**
     * When the ad was received, in milliseconds.
     */
    private long fill_ts;
    /**
     * How long the ad stays valid after fill_ts, in milliseconds.
     */
    private long cacheTime;
    private String abTest;
    private String extInfo;
    private AdxImpBean impBeanRequest;
    private boolean offLineAd;
    private int showOffLineCount;
    private boolean imageIsDownload;
    private Boolean acReady;
    private int calledUrlType;
    private String pslinkAppName;

    public int getId() {
        return id;
    }

    public String getRid() {
        return rid;
    }

    public int getCodeSeatType() {
        return codeSeatType;
    }

    public String getMaterialStyle() {
        return materialStyle;
    }

    public String getAdm() {
        return adm;
    }

    public List<String> getScales() {
        return scales;
    }

    public void setScales(List<String> scales) {
        this.scales = scales;
    }

    public double getFirstPrice() {
        return firstPrice;
    }

    public void setSecondPrice(double secondPrice) {
        this.secondPrice = secondPrice;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getInstallApk() {
        return installApk;
    }

    public String getApplicationTitle() {
        return applicationTitle;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * The link that was actually opened from the store pop-up, for tracking.
     */
    public String getDeepLinkUrlFirst() {
        return deepLinkUrlFirst;
    }

    public void setDeepLinkUrlFirst(String deepLinkUrlFirst) {
        this.deepLinkUrlFirst = deepLinkUrlFirst;
    }

    public List<String> getStoreDeeplink() {
        return storeDeeplink;
    }

    public int getAdPsType() {
        return adPsType;
    }

    public String getAdChoiceImageUrl() {
        return adChoiceImageUrl;
    }

    public String getAdChoiceClickUrl() {
        return adChoiceClickUrl;
    }

    public int getSplashCountTime() {
        return splashCountTime;
    }

    public List<String> getShowTrackingUrls() {
        return showTrackingUrls;
    }

    public void setShowTrackingUrls(List<String> showTrackingUrls) {
        this.showTrackingUrls = showTrackingUrls;
    }

    public NativeBean getNativeObject() {
        return nativeObject;
    }

    /**
     * The ad's image is the first main image of its native object, whatever the ad type; null when
     * there is none.
     */
    public String getAdImgUrl() {
        if (nativeObject == null || nativeObject.getMainImages() == null || nativeObject.getMainImages().isEmpty()
                || nativeObject.getMainImages().get(0) == null) {
            return null;
        }
        return nativeObject.getMainImages().get(0).getUrl();
    }

    /**
     * The logo of the native object; null when there is none.
     */
    public String getLogoUrl() {
        return nativeObject == null ? null : nativeObject.getLogoUrl();
    }

    public long getFill_ts() {
        return fill_ts;
    }

    public void setFill_ts(long fill_ts) {
        this.fill_ts = fill_ts;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getAbTest() {
        return abTest;
    }

    public void setAbTest(String abTest) {
        this.abTest = abTest;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public AdxImpBean getImpBeanRequest() {
        return impBeanRequest;
    }

    public void setImpBeanRequest(AdxImpBean impBeanRequest) {
        this.impBeanRequest = impBeanRequest;
    }

    public boolean isOffLineAd() {
        return offLineAd;
    }

    public void setOffLineAd(boolean offLineAd) {
        this.offLineAd = offLineAd;
    }

    public int getShowOffLineCount() {
        return showOffLineCount;
    }

    public void setShowOffLineCount(int showOffLineCount) {
        this.showOffLineCount = showOffLineCount;
    }

    public boolean getImageIsDownload() {
        return imageIsDownload;
    }

    public void setImageIsDownload(boolean imageIsDownload) {
        this.imageIsDownload = imageIsDownload;
    }

    /**
     * Whether the AdChoices icon is ready; null until someone sets it.
     */
    public Boolean getACReady() {
        return acReady;
    }

    public void setACReady(Boolean acReady) {
        this.acReady = acReady;
    }

    public int getCalledUrlType() {
        return calledUrlType;
    }

    /**
     * @param calledUrlType 1 the pop-up's main button, 2 a recommended app
     */
    public void setCalledUrlType(int calledUrlType) {
        this.calledUrlType = calledUrlType;
    }

    public String getPslinkAppName() {
        return pslinkAppName;
    }

    public void setPslinkAppName(String pslinkAppName) {
        this.pslinkAppName = pslinkAppName;
    }

    /**
     * Two ads are the same ad when their ids match, so a copy made through JSON (an offline ad
     * handed out, a pool entry) finds its original in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdsDTO)) {
            return false;
        }
        return id == ((AdsDTO) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
