package com.cloud.hisavana.sdk.common.bean;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * A native ad as the app gets it: the ad with its icon and main image once they are downloaded.
 */
public class TaNativeInfo {

    private final AdsDTO adsDTO;
    private AdImage iconImage;
    private AdImage image;

    public TaNativeInfo(AdsDTO adsDTO) {
        this.adsDTO = adsDTO;
    }

    public AdsDTO getAdsDTO() {
        return adsDTO;
    }

    public AdImage getIconImage() {
        return iconImage;
    }

    public void setIconImage(AdImage iconImage) {
        this.iconImage = iconImage;
    }

    /**
     * @return the main image, null until it is downloaded
     */
    public AdImage getImage() {
        return image;
    }

    public void setImage(AdImage image) {
        this.image = image;
    }
}
