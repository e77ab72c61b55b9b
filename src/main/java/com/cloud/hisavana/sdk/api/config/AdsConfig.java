package com.cloud.hisavana.sdk.api.config;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * Rules on ads.
 */
public class AdsConfig {

    /**
     * An ad is valid until its fill time plus its cache time; an offline ad stays valid whatever its
     * fill time. Null is never valid.
     */
    public static boolean isAdValid(AdsDTO adsDTO) {
        if (adsDTO == null) {
            return false;
        }
        if (adsDTO.isOffLineAd()) {
            return true;
        }
        return System.currentTimeMillis() <= adsDTO.getFill_ts() + adsDTO.getCacheTime();
    }
}
