package com.cloud.hisavana.sdk.api.listener;

import com.cloud.hisavana.sdk.common.callback.AdCallback;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;

import java.util.List;

/**
 * Every callback is an empty default, so a subclass overrides only the events it needs.
 */
public abstract class AdListener extends AdCallback {

    /**
     * The interface to notify list of offers are loaded
     * @param adInfos  The list of offers loaded
     */
    public void onAdLoaded(List<TaNativeInfo> adInfos) {

    }

    /**
     * Notifies that the media of an ad has been downloaded
     * @param adInfo the ad whose media was downloaded
     */
    public void onMediaDownloaded(TaNativeInfo adInfo) {

    }
}
