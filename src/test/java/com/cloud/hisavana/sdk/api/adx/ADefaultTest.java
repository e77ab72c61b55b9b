package com.cloud.hisavana.sdk.api.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.cloud.hisavana.sdk.adx.base.AdxAdCache;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerSplash;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.athena.TrackingKeySsp;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServerStandIn;

/**
 * Default ads against the ad server stand-in: the ADefault chain, and the loads set with setDefaultAd(true).
 */
@RunWith(RobolectricTestRunner.class)
public class ADefaultTest {

    private AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        server = new AdServerStandIn();
        System.setProperty("hisavana.server.url", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
    }

    static class Result extends AdListener {
        boolean loaded;
        Integer error;

        @Override
        public void onAdLoaded() {
            loaded = true;
        }

        @Override
        public void onAdLoaded(List<TaNativeInfo> adInfos) {
            loaded = adInfos.size() == 1 && adInfos.get(0).getAdsDTO().getNativeObject().getTitleTxt().startsWith("Default ad");
        }

        @Override
        public void onError(TaErrorCode adError) {
            error = adError.getErrorCode();
        }

        TaRequest request() {
            return new TaRequest.TaRequestBuild().setListener(this).build();
        }
    }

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
    private static List<Bundle> awaitReturns(String prefix, int count) throws InterruptedException {
        List<Bundle> found = new ArrayList<>();
        for (int i = 0; i < 250 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            found.clear();
            for (Bundle event : AthenaAnalytics.getEvents(AthenaTracker.EVENT_SSP_RETURN)) {
                if (event.getString(TrackingKeySsp.CODE_SEAT_ID, "").startsWith(prefix)) {
                    found.add(event);
                }
            }
        }
        assertEquals(count, found.size());
        return found;
    }

    @Test
    public void loadDefaultLoadsPlacementsOneAfterAnother() throws Exception {
        String[] placements = {"chain-1", "chain-error-code", "chain-3"};
        new ADefault().loadDefault(Arrays.asList(imp(placements[0], 3), imp(placements[1], 3), imp(placements[2], 1)));

        List<Bundle> returns = awaitReturns("chain-", 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(placements[i], returns.get(i).getString(TrackingKeySsp.CODE_SEAT_ID));
            assertEquals(1, returns.get(i).getInt(TrackingKeySsp.IS_DEFAULT_AD));
            if (i > 0) {
                // each request starts only once the one before has reported
                assertTrue(returns.get(i).getLong(TrackingKeySsp.REQUEST_TS) >= returns.get(i - 1).getLong(TrackingKeySsp.RETURN_TS));
            }
        }
        assertEquals("40001", returns.get(1).getString(TrackingKeySsp.ERROR_CODE));
        assertNull(returns.get(2).getString(TrackingKeySsp.ERROR_CODE));
        assertEquals(1, AdxAdCache.getCachedAds("chain-1", true).size());
        assertTrue(AdxAdCache.getCachedAds("chain-error-code", true).isEmpty());
        assertEquals(1, AdxAdCache.getCachedAds("chain-3", true).get(0).getCodeSeatType());
    }

    @Test
    public void setDefaultAdLoadsFromKeptAdsWithoutRequest() throws Exception {
        new com.cloud.hisavana.sdk.api.adx.innerapi.ADefault().loadDefault(
                Arrays.asList(imp("kept-int", 3), imp("kept-native", 1), imp("kept-splash", 4)));
        awaitReturns("kept-", 3);
        int returns = AthenaAnalytics.getEvents(AthenaTracker.EVENT_SSP_RETURN).size();
        Context context = RuntimeEnvironment.getApplication();
        Result[] results = new Result[7];
        for (int i = 0; i < results.length; i++) {
            results[i] = new Result();
        }

        AInterstitial interstitial = new AInterstitial("kept-int");
        AInterstitial noInterstitial = new AInterstitial("kept-none");
        ASplash splash = new ASplash(context, "kept-splash");
        TInnerSplash innerSplash = new TInnerSplash(context, "kept-splash");
        ASplash wrongTypeSplash = new ASplash(context, "kept-int");
        interstitial.setAdRequest(results[0].request());
        noInterstitial.setAdRequest(results[1].request());
        splash.setAdRequest(results[2].request());
        innerSplash.setAdRequest(results[3].request());
        wrongTypeSplash.setAdRequest(results[4].request());
        interstitial.setDefaultAd(true);
        noInterstitial.setDefaultAd(true);
        splash.setDefaultAd(true);
        innerSplash.setDefaultAd(true);
        wrongTypeSplash.setDefaultAd(true);
        interstitial.loadAd("r1");
        noInterstitial.loadAd("r2");
        splash.loadAd("r3");
        innerSplash.loadAd("r4");
        wrongTypeSplash.loadAd("r5");

        for (int i = 0; i < 250 && !(done(results, 0) && done(results, 1) && done(results, 2) && done(results, 3) && done(results, 4)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(results[0].loaded && results[2].loaded && results[3].loaded);
        // the kept ads answered the default requests, whose ids they carry
        assertEquals("default-kept-int", interstitial.getDefaultAdRequestId());
        assertEquals("default-kept-splash", splash.getDefaultAdRequestId());
        assertEquals("default-kept-splash", innerSplash.getDefaultAdRequestId());
        for (int i : new int[]{1, 4}) {
            assertEquals(Integer.valueOf(100), results[i].error);
        }
        // no ad request was made
        assertEquals(returns, AthenaAnalytics.getEvents(AthenaTracker.EVENT_SSP_RETURN).size());
    }

    private static boolean done(Result[] results, int i) {
        return results[i].loaded || results[i].error != null;
    }
}
