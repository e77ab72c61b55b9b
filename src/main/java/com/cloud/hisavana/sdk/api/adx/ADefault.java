/*
 * Loads a list of default ad slots one after another instead of all at once. loadDefault wraps
 * each AdxImpBean in an AdxAdCache, and execute links them into a chain of DefaultExecutor nodes
 * and starts only the first. Each node's listener starts the next node when its own load reports
 * completion, whether it succeeded or not. The tracking callback also reports the slot's first
 * returned ad, or null, before moving on. Destroying a node destroys it and every node after it.
 */
package com.cloud.hisavana.sdk.api.adx;

import com.cloud.hisavana.sdk.adx.base.AdxAdCache;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.ArrayList;
import java.util.List;

public class ADefault {
    /**
     * Rebuilt on each loadDefault call and walked in list order by execute; an empty list leaves
     * no executors, so nothing loads.
     */
    private List<AdxAdCache> defaultLoaders;

    public void loadDefault(List<AdxImpBean> pBeans) {
        defaultLoaders = new ArrayList<>();
        for (AdxImpBean adxImpBean : pBeans) {
            defaultLoaders.add(new AdxAdCache(adxImpBean));
        }
        execute();
    }

    public void execute() {
        // temp is the current tail of the chain and head its first node; for beans A, B, C this
        // links A to B to C and only A loads here, with B waiting on A's completion.
        DefaultExecutor temp = null, head = null;
        for (AdxAdCache impl : defaultLoaders) {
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
        private AdxAdCache loader;
        private DefaultExecutor next;
        /**
         * Both callbacks advance the chain, so one failing slot does not stop the rest.
         */
        private AdxAdCache.DefaultAdListener listener = new AdxAdCache.DefaultAdListener() {
            @Override
            public void loadComplete(boolean isSuccess) {
                AdLogUtil.Log().w("ssp_default", "*----> stop load default ad result - " + isSuccess);
                if (next != null) {
                    next.load();
                }
            }

            @Override
            public void loadCompleteAndTrack(boolean isSuccess, AdxImpBean impBean, List<AdsDTO> mAdBeans,
                                             TaErrorCode taErrorCode) {
                AdLogUtil.Log().w("ssp_default", "*----> stop load default ad result - " + isSuccess);
                // Only the first returned ad is tracked; an empty or null list reports null with
                // the error code.
                if (mAdBeans != null && mAdBeans.size() > 0) {
                    AthenaTracker.trackSspReturn(mAdBeans.get(0), taErrorCode, impBean);
                } else {
                    AthenaTracker.trackSspReturn(null, taErrorCode, impBean);
                }
                if (next != null) {
                    next.load();
                }
            }
        };

        public DefaultExecutor(AdxAdCache adxDefault) {
            loader = adxDefault;
            // Binding the listener here makes this node's completion the trigger for the next
            // node.
            loader.setLoadListener(listener);
        }

        public void nextExecutor(DefaultExecutor executor) {
            next = executor;
        }

        public void load() {
            if (loader != null) {
                loader.loadDefaultAd();
            }
        }

        /**
         * Walks forward through the chain, so calling it on the head releases every loader; loader
         * is nulled so a later load does nothing.
         */
        public void destroy() {
            if (loader != null) {
                loader.destroy();
                loader = null;
            }
            if (next != null) {
                next.destroy();
            }
        }
    }
}
