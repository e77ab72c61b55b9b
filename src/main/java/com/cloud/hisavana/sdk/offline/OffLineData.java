/*
 * Serializable holder for an offline ad configuration: a version, an enable flag, a request
 * interval, a show-count limit and one ad list per placement. The version, flag and limit getters
 * return defaults when the field is null, while the interval and the lists come back as stored and
 * may be null.
 */
package com.cloud.hisavana.sdk.offline;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.io.Serializable;
import java.util.List;

public class OffLineData implements Serializable {


    /**
     * 配置版本
     */
    private Integer configVersion;
    /**
     * 是否可用
     */
    private Boolean isEnable;
    /**
     * 调用间隔
     */
    private Integer requestInterval;

    /**
     * 广告播报限制
     */
    private Integer showCountLimit;


    /**
     * Ads for splash placements; no copy is made on get or set.
     */
    private List<AdsDTO> splash;

    private List<AdsDTO> nativeAd;

    private List<AdsDTO> interstitial;

    // ==================== Getter & Setter ====================

    public Integer getConfigVersion() {
        // An unset version reads as 0.
        return configVersion == null ? 0 : configVersion;
    }

    public void setConfigVersion(Integer configVersion) {
        this.configVersion = configVersion;
    }

    public Boolean getEnable() {
        // An unset flag reads as disabled.
        return isEnable == null ? false : isEnable;
    }

    public void setEnable(Boolean enable) {
        isEnable = enable;
    }

    public Integer getRequestInterval() {
        // No default here, so unboxing a missing interval throws.
        return requestInterval;
    }

    public void setRequestInterval(Integer requestInterval) {
        this.requestInterval = requestInterval;
    }

    public Integer getShowCountLimit() {
        // An unset limit falls back to 5.
        return showCountLimit == null ? 5 : showCountLimit;
    }

    public void setShowCountLimit(Integer showCountLimit) {
        this.showCountLimit = showCountLimit;
    }

    public List<AdsDTO> getSplash() {
        return splash;
    }

    public void setSplash(List<AdsDTO> splash) {
        this.splash = splash;
    }

    public List<AdsDTO> getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(List<AdsDTO> nativeAd) {
        this.nativeAd = nativeAd;
    }

    public List<AdsDTO> getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(List<AdsDTO> interstitial) {
        this.interstitial = interstitial;
    }
}
