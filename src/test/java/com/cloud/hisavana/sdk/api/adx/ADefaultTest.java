/*
 * Checks both sides of default ads. ADefault.loadDefault requests a list of placements. Loaders
 * set with setDefaultAd(true) then answer from the ads that list kept. Results are read from the
 * ssp_return events recorded by AthenaAnalytics, filtered by placement prefix, and from
 * AdxAdCache. The second test also compares the server's ad request count before and after, so a
 * default load that goes to the network fails it.
 */
package com.cloud.hisavana.sdk.api.adx;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.adx.base.AdxAdCache;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerSplash;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.athena.TrackingKeySsp;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.transsion.ga.AthenaAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default ads against the ad server stand-in: the ADefault chain, and the loads set with setDefaultAd(true).
 */
@RunWith(RobolectricTestRunner.class)
public class ADefaultTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * requestId is derived from the placement, so a kept ad can be traced back: placement kept-int
     * gives default-kept-int, which getDefaultAdRequestId must return. adType here is 1 for
     * native, 3 for interstitial and 4 for splash.
     */
    private static AdxImpBean imp(String placementId, int adType) {
        AdxImpBean bean = new AdxImpBean();
        bean.pmid = placementId;
        bean.adt = adType;
        bean.mAdCount = 1;
        bean.requestId = "default-" + placementId;
        return bean;
    }

    /**
     * The ssp_return events of the placements starting with prefix, once there are count of them.
     */
    private static List<Bundle> awaitReturns(String prefix, int count) throws Exception {
        // The list is rebuilt on each poll from all events so far. The wait ends only when exactly
        // count events match, so an extra event for the prefix keeps it waiting instead of
        // passing.
        List<Bundle> found = new ArrayList<>();
        waitUntil(() -> {
            found.clear();
            for (Bundle event : AthenaAnalytics.getEvents(AthenaTracker.EVENT_SSP_RETURN)) {
                if (event.getString(TrackingKeySsp.CODE_SEAT_ID, "").startsWith(prefix)) {
                    found.add(event);
                }
            }
            return found.size() == count;
        });
        return found;
    }

    @Test
    public void loadDefaultLoadsPlacementsOneAfterAnother() throws Exception {
        // chain-error-code gets an answer carrying error 40001, and chain-3 must still be
        // requested after it, so a failed placement must not stop the chain.
        String[] placements = {"chain-1", "chain-error-code", "chain-3"};
        // The third bean is native (1) while the first two are interstitial (3); the cache check
        // at the end reads codeSeatType 1 back from the third.
        new ADefault().loadDefault(Arrays.asList(imp(placements[0], 3), imp(placements[1], 3), imp(placements[2], 1)));

        List<Bundle> returns = awaitReturns("chain-", 3);
        for (int i = 0; i < 3; i++) {
            // Events arrive in chain order, so index i matches placements[i]. A return at t=500,
            // for example, requires the next request's REQUEST_TS to be at least 500.
            assertEquals(placements[i], returns.get(i).getString(TrackingKeySsp.CODE_SEAT_ID));
            assertEquals(1, returns.get(i).getInt(TrackingKeySsp.IS_DEFAULT_AD));
            if (i > 0) {
                // each request starts only once the one before has reported
                assertTrue(returns.get(i).getLong(TrackingKeySsp.REQUEST_TS) >= returns.get(i - 1).getLong(TrackingKeySsp.RETURN_TS));
            }
        }
        assertEquals("40001", returns.get(1).getString(TrackingKeySsp.ERROR_CODE));
        assertNull(returns.get(2).getString(TrackingKeySsp.ERROR_CODE));
        // One ad is cached for the first placement, and none for the placement that answered with
        // an error.
        assertEquals(1, AdxAdCache.getCachedAds("chain-1", true).size());
        assertTrue(AdxAdCache.getCachedAds("chain-error-code", true).isEmpty());
        assertEquals(1, AdxAdCache.getCachedAds("chain-3", true).get(0).getCodeSeatType());
    }

    @Test
    public void setDefaultAdLoadsFromKeptAdsWithoutRequest() throws Exception {
        // Written fully qualified because the unqualified ADefault in this package is a different
        // class; its kept ads are what the six loaders below draw on.
        new com.cloud.hisavana.sdk.api.adx.innerapi.ADefault().loadDefault(
                Arrays.asList(imp("kept-int", 3), imp("kept-native", 1), imp("kept-splash", 4)));
        awaitReturns("kept-", 3);
        // The request count is taken once the kept ads are in, so any request made by the six
        // loads below would change it.
        int requests = standIn.server.getAdRequestCount();
        Context context = RuntimeEnvironment.getApplication();
        List<StandInRule.Events> results = new ArrayList<>();
        List<TaRequest> requestsOf = new ArrayList<>();
        // One Events listener and TaRequest per loader, in the order of the loaders below, so
        // results.get(i) belongs to the i-th loader.
        for (int i = 0; i < 6; i++) {
            results.add(new StandInRule.Events());
            requestsOf.add(new TaRequest.TaRequestBuild().setListener(results.get(i)).build());
        }

        AInterstitial interstitial = new AInterstitial("kept-int");
        AInterstitial noInterstitial = new AInterstitial("kept-none");
        ANative nativeAd = new ANative("kept-native");
        ASplash splash = new ASplash(context, "kept-splash");
        TInnerSplash innerSplash = new TInnerSplash(context, "kept-splash");
        // A splash loader on the interstitial placement: a kept ad exists there, but not of splash
        // type.
        ASplash wrongTypeSplash = new ASplash(context, "kept-int");
        interstitial.setAdRequest(requestsOf.get(0));
        noInterstitial.setAdRequest(requestsOf.get(1));
        nativeAd.setAdRequest(requestsOf.get(2));
        splash.setAdRequest(requestsOf.get(3));
        innerSplash.setAdRequest(requestsOf.get(4));
        wrongTypeSplash.setAdRequest(requestsOf.get(5));
        interstitial.setDefaultAd(true);
        noInterstitial.setDefaultAd(true);
        nativeAd.setDefaultAd(true);
        splash.setDefaultAd(true);
        innerSplash.setDefaultAd(true);
        wrongTypeSplash.setDefaultAd(true);
        interstitial.loadAd("r1");
        noInterstitial.loadAd("r2");
        nativeAd.loadAd("r3");
        splash.loadAd("r4");
        innerSplash.loadAd("r5");
        wrongTypeSplash.loadAd("r6");

        // Waits until every listener has had at least one callback, whether loaded or error.
        waitUntil(() -> results.stream().noneMatch(result -> result.list.isEmpty()));
        for (int i : new int[]{0, 2, 3, 4}) {
            assertEquals("load " + i, Arrays.asList("loaded"), results.get(i).list);
        }
        assertTrue(results.get(2).infos.get(0).getAdsDTO().getNativeObject().getTitleTxt().startsWith("Default ad"));
        // the kept ads answered the default requests, whose ids they carry
        assertEquals("default-kept-int", interstitial.getDefaultAdRequestId());
        assertEquals("default-kept-splash", splash.getDefaultAdRequestId());
        assertEquals("default-kept-splash", innerSplash.getDefaultAdRequestId());
        // no kept ad of the loader's type: error 100
        assertEquals(100, results.get(1).error.getErrorCode());
        assertEquals(100, results.get(5).error.getErrorCode());
        assertEquals(requests, standIn.server.getAdRequestCount());
    }
}
