/*
 * Checks image fetching through ImageDownloadHelper and DownLoadRequest against the StandInRule
 * server. download() blocks on the Result listener's done flag with waitUntil, so every assert
 * runs after the asynchronous callback. The first test fills the cache and then stops both the
 * server and the network, so each later result shows whether it came from the cache. The second
 * test sends an HTML page through DownLoadRequest while Robolectric's bitmap decoding is strict.
 */
package com.cloud.hisavana.sdk.common.http;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Images go through the HttpClient disk cache: a download fills it, and a cached image is served
 * from it before any network check, while an uncached one then fails with the network error.
 * Bytes that are no image fail to decode.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadRequestTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Holds the one outcome of one download; either callback sets done, so waiting on it covers
     * success and failure alike.
     */
    static class Result implements ImageDownloadHelper.ImageListener {
        byte[] data;
        TaErrorCode error;
        boolean done;

        @Override
        public void onImagesCached(byte[] data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onImagesFailedToCache(TaErrorCode errorCode) {
            error = errorCode;
            done = true;
        }
    }

    private static Result download(String url) throws Exception {
        Result result = new Result();
        ImageDownloadHelper.downloadImage(url, 3, null, 2, result);
        // downloadImage returns before the listener is called, so the result is read only after
        // this wait.
        waitUntil(() -> result.done);
        return result;
    }

    @Test
    public void cachedImagesAreServedWithoutNetwork() throws Exception {
        String url = standIn.url + "/img/cached-8x8.png";
        Result first = download(url);
        // A null error means the first download succeeded and its bytes went into the disk cache
        // that the later calls read.
        assertNull(first.error);

        // Neither the server nor a network is there any more.
        standIn.server.stop();
        StandInRule.networkOff();
        Result cached = download(url);
        assertNull(cached.error);
        // Equal bytes show the second result came from the cache, since neither the server nor the
        // network could supply them.
        assertArrayEquals(first.data, cached.data);
        // The query string makes a different, uncached URL, so with the network off it fails with
        // the network error.
        assertEquals(TaErrorCode.NETWORK_ERROR.getErrorCode(), download(url + "?other").error.getErrorCode());
        // An empty URL also ends in an error, and its code is asserted as the number 9013 as it
        // stands.
        assertEquals(9013, download("").error.getErrorCode());
    }

    @Test
    public void bytesThatAreNoImageFailToDecode() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from them
        // A one-element array lets the anonymous listener store the outcome; it stays null until
        // either callback runs.
        final TaErrorCode[] error = {null};
        new DownLoadRequest()
                .setServiceType(1)
                .setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int httpCode, byte[] responseBody, AdImage image) {
                        // A success stores a marker whose message differs from the expected one,
                        // so a decode that succeeds fails the final assert instead of leaving the
                        // wait hanging.
                        error[0] = new TaErrorCode(0, "decoded");
                    }

                    @Override
                    protected void onRequestError(TaErrorCode adError) {
                        error[0] = adError;
                    }
                })
                .setUrl(standIn.url + "/landing/1.html")
                .netRequestPreExecute();
        waitUntil(() -> error[0] != null);
        assertEquals("parse bitmap error.", error[0].getErrorMessage());
    }
}
