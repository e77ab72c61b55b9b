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
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            results.add(new Result());
        }

        AInterstitial interstitial = new AInterstitial("kept-int");
        AInterstitial noInterstitial = new AInterstitial("kept-none");
        ANative nativeAd = new ANative("kept-native");
        ANative noNative = new ANative("kept-none");
        ASplash splash = new ASplash(context, "kept-splash");
        TInnerSplash innerSplash = new TInnerSplash(context, "kept-splash");
        ASplash wrongTypeSplash = new ASplash(context, "kept-int");
        interstitial.setAdRequest(results.get(0).request());
        noInterstitial.setAdRequest(results.get(1).request());
        nativeAd.setAdRequest(results.get(2).request());
        noNative.setAdRequest(results.get(3).request());
        splash.setAdRequest(results.get(4).request());
        innerSplash.setAdRequest(results.get(5).request());
        wrongTypeSplash.setAdRequest(results.get(6).request());
        interstitial.setDefaultAd(true);
        noInterstitial.setDefaultAd(true);
        nativeAd.setDefaultAd(true);
        noNative.setDefaultAd(true);
        splash.setDefaultAd(true);
        innerSplash.setDefaultAd(true);
        wrongTypeSplash.setDefaultAd(true);
        interstitial.loadAd("r1");
        noInterstitial.loadAd("r2");
        nativeAd.loadAd("r3");
        noNative.loadAd("r4");
        splash.loadAd("r5");
        innerSplash.loadAd("r6");
        wrongTypeSplash.loadAd("r7");

        for (int i = 0; i < 250 && !allDone(results); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int i : new int[]{0, 2, 4, 5}) {
            assertTrue("load " + i, results.get(i).loaded);
        }
        // the kept ads answered the default requests, whose ids they carry
        assertEquals("default-kept-int", interstitial.getDefaultAdRequestId());
        assertEquals("default-kept-splash", splash.getDefaultAdRequestId());
        assertEquals("default-kept-splash", innerSplash.getDefaultAdRequestId());
        // no kept ad of the loader's type: error 100
        for (int i : new int[]{1, 3, 6}) {
            assertEquals(Integer.valueOf(100), results.get(i).error);
        }
        // no ad request was made
        assertEquals(returns, AthenaAnalytics.getEvents(AthenaTracker.EVENT_SSP_RETURN).size());
    }

    private static boolean allDone(List<Result> results) {
        for (Result result : results) {
            if (!result.loaded && result.error == null) {
                return false;
            }
        }
        return true;
    }
}
