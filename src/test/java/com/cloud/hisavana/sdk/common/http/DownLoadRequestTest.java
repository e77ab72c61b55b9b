package com.cloud.hisavana.sdk.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.sun.net.httpserver.HttpServer;
import com.transsion.core.CoreUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.ImageURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Images go through the HttpClient disk cache: a download fills it, and a cached image is served
 * from it even without a network, while an uncached one then fails with the network error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadRequestTest {

    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};

    private HttpServer server;
    private String baseUrl;
    private final AtomicInteger hits = new AtomicInteger();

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

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(IMAGE);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Result download(String url) throws InterruptedException {
        Result result = new Result();
        ImageDownloadHelper.downloadImage(url, 3, null, 2, result);
        for (int i = 0; i < 250 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    private static File cachedFile(String url) {
        return HttpClient.image(CoreUtil.getContext()).useOffLineCache(true).cache(true).url(url).build()
                .getDiskCache().get(new ImageURL(url));
    }

    @Test
    public void downloadFillsTheDiskCacheWhichServesWithoutNetwork() throws Exception {
        String url = baseUrl + "/img.png";
        assertNull(cachedFile(url));

        Result first = download(url);
        assertNull(first.error);
        assertArrayEquals(IMAGE, first.data);
        assertNotNull(cachedFile(url));
        assertEquals(1, hits.get());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Result cached = download(url);
        assertNull(cached.error);
        assertArrayEquals(IMAGE, cached.data);
        assertEquals(1, hits.get());

        Result uncached = download(url + "?other");
        assertEquals(TaErrorCode.NETWORK_ERROR.getErrorCode(), uncached.error.getErrorCode());
        assertEquals(1, hits.get());
    }

    @Test
    public void missingImageAndEmptyUrlFail() throws Exception {
        assertEquals(9013, download(baseUrl + "/missing.png").error.getErrorCode());
        assertNull(cachedFile(baseUrl + "/missing.png"));
        assertEquals(9013, download("").error.getErrorCode());
    }
}
