package com.cloud.hisavana.sdk.common.adapter;

import android.content.Context;

import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * What every AdX loader offers: load ads for a placement and report them to a listener, handle a
 * click and build the AdChoices view of an ad.
 */
public interface AdLoader {

    void setListener(AdListener listener);

    void setPlacementId(String placementId);

    /**
     * @return true when the load was started
     */
    boolean loadAd(String requestId, int loadMode);

    boolean handleClick(Context context, AdsDTO adsDTO, DownUpPointBean pointBean);

    AAdChoicesView getAdChoicesView(Context context, AdsDTO adsDTO);

    void destroy();
}
