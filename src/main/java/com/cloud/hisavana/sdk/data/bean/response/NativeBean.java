package com.cloud.hisavana.sdk.data.bean.response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The creative of an ad: its texts, logo and main images.
 */
public class NativeBean implements Serializable {

    private String titleTxt;
    private String descriptionTxt;
    private String buttonTxt;
    private LogoDTO logo;
    private List<MainImagesDTO> mainImages;

    public String getTitleTxt() {
        return titleTxt;
    }

    public String getDescriptionTxt() {
        return descriptionTxt;
    }

    /**
     * The server's button text, or a default one when it sends none: "Install" for an app-install
     * ad, "Learn more" otherwise.
     *
     * @param installApk whether the ad installs an app
     */
    public String getButtonTxt(boolean installApk) {
        if (!TextUtils.isEmpty(buttonTxt)) {
            return buttonTxt;
        }
        return installApk ? "Install" : "Learn more";
    }

    public LogoDTO getLogo() {
        return logo;
    }

    public void setLogo(LogoDTO logo) {
        this.logo = logo;
    }

    /**
     * @return the logo's URL, null when there is no logo
     */
    public String getLogoUrl() {
        return logo == null ? null : logo.getUrl();
    }

    public List<MainImagesDTO> getMainImages() {
        return mainImages;
    }

    public static class LogoDTO implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class MainImagesDTO implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
