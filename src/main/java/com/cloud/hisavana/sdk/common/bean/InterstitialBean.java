/*
 * Carries the data for one interstitial ad; it is Serializable so TAdActivity can read it back
 * with getSerializableExtra.
 */
package com.cloud.hisavana.sdk.common.bean;

import java.io.Serializable;

/**
 * 插屏数据结构
 */
public class InterstitialBean implements Serializable {
    /**
     * The image URL that TAdActivity downloads and shows.
     */
    private String renderContent;

    /**
     * Put in front of every broadcast action TAdActivity sends.
     */
    private String broadCastPrefix;

    private String dpl;

    public String adChoiceImageUrl;
    public String adChoiceClickUrl;

    public String getRenderContent() {
        return renderContent;
    }

    public void setRenderContent(String renderContent) {
        this.renderContent = renderContent;
    }

    public String getBroadCastPrefix() {
        return broadCastPrefix;
    }

    public void setBroadCastPrefix(String broadCastPrefix) {
        this.broadCastPrefix = broadCastPrefix;
    }

    public String getDpl() {
        return dpl;
    }

    public void setDpl(String dpl) {
        this.dpl = dpl;
    }
}
