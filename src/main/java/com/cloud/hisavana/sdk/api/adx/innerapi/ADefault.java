/*
 * Loads a list of default ads strictly one after another. loadDefault wraps each request bean in
 * an AdxAdCache and stores them in defaultAds, which execute then reads to build a singly linked
 * chain of DefaultExecutor objects, one per cache. Only the head is started; each executor's
 * listener starts the next link when its own load reports completion, so at most one default load
 * in the chain runs at a time.
 */
package com.cloud.hisavana.sdk.api.adx.innerapi;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.adx.base.AdxAdCache;

import java.util.ArrayList;
import java.util.List;

public class ADefault {

    private List<AdxAdCache> defaultAds;

    public void loadDefault(List<AdxImpBean> list) {
        // A fresh list replaces caches from any earlier call; an empty input list gives an empty
        // chain, so execute starts nothing.
        defaultAds = new ArrayList<>();
        for (AdxImpBean adxImpBean : list) {
            defaultAds.add(new AdxAdCache(adxImpBean));
        }
        execute();
    }

    public void execute() {
        // temp is the current tail of the chain; for caches A, B, C this links A to B to C, and
        // head ends as A.
        DefaultExecutor temp = null;
        DefaultExecutor head = null;
        for (AdxAdCache impl : defaultAds) {
            DefaultExecutor next = new DefaultExecutor(impl);
            if (temp == null) {
                head = next;
            } else {
                temp.nextExecutor(next);
            }
            temp = next;
        }
        if (head != null) {
            head.load();
        }
    }


    class DefaultExecutor {
        private AdxAdCache adDefault;
        private DefaultExecutor next;
        /**
         * Both callbacks advance the chain whatever isSuccess says, so a failed load does not stop
         * later ones; the last link has next null and ends the run.
         */
        private final AdxAdCache.DefaultAdListener callback = new AdxAdCache.DefaultAdListener() {

            @Override
            public void loadComplete(boolean isSuccess) {
                AdLogUtil.Log().w("ssp_default" , "*----> stop load default ad result - " + isSuccess);
                if (next != null) {
                    next.load();
                }
            }

            @Override
            public void loadCompleteAndTrack(boolean isSuccess, AdxImpBean adxImpBean, List<AdsDTO> mAdBeans, TaErrorCode adError) {
                AdLogUtil.Log().w("ssp_default" ,"*----> stop load default ad result - " + isSuccess);
                // An empty ad list is reported to the tracker as null, the same as no list.
                if (mAdBeans != null && mAdBeans.size() > 0) {
                    AthenaTracker.trackSspReturn(mAdBeans, adError, adxImpBean);
                } else {
                    AthenaTracker.trackSspReturn(null, adError, adxImpBean);
                }

                if (next != null) {
                    next.load();
                }
            }
        };

        public DefaultExecutor(AdxAdCache adxDefault) {
            this.adDefault = adxDefault;
            // Registering here ties this cache's completion to this link's callback, which is what
            // moves control to the next executor.
            this.adDefault.setLoadListener(callback);
        }

        public void nextExecutor(DefaultExecutor next) {
            this.next = next;
        }

        public void load() {
            if (adDefault != null) {
                adDefault.loadDefaultAd();
            }
        }

        /**
         * Destruction cascades recursively from this link to every later one; clearing adDefault
         * turns any later load call on this link into a no-op.
         */
        public void destroy() {
            if (adDefault != null) {
                adDefault.destroy();
                adDefault = null;
            }
            if (next != null) {
                next.destroy();
            }
        }
    }

}
