/*
 * Drives a banner load against the AdServerStandIn, where the placement id picks the server's
 * answer: a normal ad, a reply with the wrong placement or ad type, an empty list, or an error
 * code. load waits until either callback fires and returns what it recorded, and the tests then
 * check fields stamped on the ad and the error codes.
 */
package com.cloud.hisavana.sdk.adx;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.common.callback.AdListener;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A banner load through AdxBaseAd.loadAd against the ad server stand-in, and the ways it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AdxBannerAdTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    static class Result extends AdListener {
        List<AdsDTO> ads;
        TaErrorCode error;
        AdxImpBean impBean;
        /**
         * Set by both callbacks, so load's wait ends on success and on failure alike.
         */
        boolean done;

        @Override
        public void onAdResponse(List<AdsDTO> adBeans) {
            // The base listener's handling still runs before the result is recorded.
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

    private Result load(String placementId) throws Exception {
        AdxBannerAd ad = new AdxBannerAd(placementId);
        Result result = new Result();
        ad.setListener(result);
        // loadAd must report that the request started; otherwise no callback would end the wait.
        assertTrue(ad.loadAd("req-1", 1));
        waitUntil(() -> result.done);
        return result;
    }

    @Test
    public void loadAd2_returnsStampedAds() throws Exception {
        // Taken before the load, so the fill timestamp can be bounded on both sides.
        long before = System.currentTimeMillis();
        Result result = load("banner-1");

        assertNull(result.error);
        assertEquals(1, result.ads.size());
        AdsDTO ad = result.ads.get(0);
        assertTrue(ad.getFill_ts() >= before && ad.getFill_ts() <= System.currentTimeMillis());
        // One hour in milliseconds: 3600 × 1000 = 3,600,000.
        assertEquals(3600 * 1000L, ad.getCacheTime());
        AdxImpBean impBean = ad.getImpBeanRequest();
        assertEquals("banner-1", impBean.pmid);
        // Ad type 2 is the type these banner requests carry in the impression bean.
        assertEquals(2, impBean.adt);
        assertEquals("req-1", impBean.requestId);
    }

    @Test
    public void loadAd2_errorsHaveTheirOwnCodes() throws Exception {
        assertEquals(TaErrorCode.RESPONSE_PMID_DIFFRENT_ERROR.getErrorCode(), load("wrong-placement").error.getErrorCode());
        assertEquals(TaErrorCode.RESPONSE_ADT_DIFFRENT_ERROR.getErrorCode(), load("wrong-type").error.getErrorCode());
        assertEquals(TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorCode(), load("empty").error.getErrorCode());
        Result serverError = load("error-code");
        // The server's own code, 40001, is passed through, and the impression bean still names the
        // placement that failed.
        assertEquals(40001, serverError.error.getErrorCode());
        assertEquals("error-code", serverError.impBean.pmid);

        // Nothing listens on the port any more: the request cannot reach the server.
        standIn.server.stop();
        assertEquals(10003, load("banner-1").error.getErrorCode());
    }
}
