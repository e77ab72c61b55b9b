package com.cloud.hisavana.sdk.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import adserver.AdServerStandIn;

/**
 * A banner load through AdxBaseAd.loadAd2 against the ad server stand-in, and the ways it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AdxBannerAdTest {

    private AdServerStandIn server;
    private String serverUrl;

    static class Result extends AdListener {
        List<AdsDTO> ads;
        TaErrorCode error;
        AdxImpBean impBean;
        boolean done;

        @Override
        public void onAdResponse(List<AdsDTO> adBeans) {
            super.onAdResponse(adBeans);
            ads = adBeans;
            done = true;
        }

        @Override
        public void onAdResponseError(List<AdsDTO> adBeans, TaErrorCode adError, AdxImpBean bean) {
            super.onAdResponseError(adBeans, adError, bean);
            error = adError;
            impBean = bean;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        server = new AdServerStandIn();
        serverUrl = server.start();
        System.setProperty("hisavana.server.url", serverUrl);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
    }

    private Result load(String placementId) throws InterruptedException {
        AdxBannerAd ad = new AdxBannerAd(placementId);
        Result result = new Result();
        ad.setListener2(result);
        assertTrue(ad.loadAd2("req-1", 1));
        for (int i = 0; i < 250 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer for " + placementId, result.done);
        return result;
    }

    @Test
    public void loadAd2_returnsStampedAds() throws Exception {
        long before = System.currentTimeMillis();
        Result result = load("banner-1");

        assertNull(result.error);
        assertEquals(1, result.ads.size());
        AdsDTO ad = result.ads.get(0);
        assertTrue(ad.getFill_ts() >= before && ad.getFill_ts() <= System.currentTimeMillis());
        assertEquals(3600 * 1000L, ad.getCacheTime());
        AdxImpBean impBean = ad.getImpBeanRequest();
        assertNotNull(impBean);
        assertEquals("banner-1", impBean.pmid);
        assertEquals(2, impBean.adt);
        assertEquals("req-1", impBean.requestId);
        assertEquals("req-1", ad.getRid());
        assertEquals(1.5, ad.getFirstPrice(), 0.0001);
        assertTrue(ad.getAdImgUrl().startsWith(serverUrl + "/img/"));
        assertEquals(Boolean.TRUE, ad.getACReady());
    }

    @Test
    public void loadAd2_errorsHaveTheirOwnCodes() throws Exception {
        assertEquals(TaErrorCode.RESPONSE_PMID_DIFFRENT_ERROR.getErrorCode(), load("wrong-placement").error.getErrorCode());
        assertEquals(TaErrorCode.RESPONSE_ADT_DIFFRENT_ERROR.getErrorCode(), load("wrong-type").error.getErrorCode());
        assertEquals(TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorCode(), load("empty").error.getErrorCode());
        Result serverError = load("error-code");
        assertEquals(40001, serverError.error.getErrorCode());
        assertEquals("error-code", serverError.impBean.pmid);

        // Nothing listens on the port any more: the request cannot reach the server.
        server.stop();
        assertEquals(10003, load("banner-1").error.getErrorCode());
    }
}
