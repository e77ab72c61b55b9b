// Stand-in for the maker's HTTP library (com.transsion.http.RequestCall), which is not part of this
// repository: runs one built request on HttpURLConnection, through the disk cache when asked.
package com.transsion.http;

import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.cache.FileDiskCache;
import com.transsion.http.cache.IDiskCache;
import com.transsion.http.impl.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RequestCall {
    private static final String TAG = "HttpClient";

    private final HttpClient.RequestBuilder request;

    RequestCall(HttpClient.RequestBuilder request) {
        this.request = request;
    }

    /**
     * The disk cache that this request reads and fills: the folder "http_cache" in the cache dir
     * of the request's context.
     */
    public IDiskCache getDiskCache() {
        return new FileDiskCache(new File(request.context.getCacheDir(), "http_cache"));
    }

    /**
     * Runs the request (on a pool thread when the callback is async) and reports to the callback:
     * a cached body when useOffLineCache is on and the URL is cached, else the network answer,
     * which is cached when cache is on.
     */
    public void execute(final StringCallback callback) {
        if (callback.isAsync()) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    call(callback);
                }
            });
        } else {
            call(callback);
        }
    }

    private void call(StringCallback callback) {
        boolean log = request.log || CoreUtil.isDebug();
        int status = 0;
        byte[] body = null;
        Throwable error = null;
        try {
            File cached = request.useOffLineCache ? getDiskCache().get(new ImageURL(request.url)) : null;
            if (cached != null) {
                status = HttpURLConnection.HTTP_OK;
                body = read(new FileInputStream(cached));
                if (log) {
                    Log.d(TAG, "GET " + request.url + " -> disk cache " + cached);
                }
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                try {
                    if (connection instanceof HttpsURLConnection && request.sslSocketFactory != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(request.sslSocketFactory);
                    }
                    connection.setConnectTimeout(request.connectTimeout);
                    connection.setReadTimeout(request.readTimeout);
                    for (Map.Entry<String, String> header : request.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    status = connection.getResponseCode();
                    if (log) {
                        Log.d(TAG, "GET " + request.url + " -> " + status);
                    }
                    if (status / 100 == 2) {
                        body = read(connection.getInputStream());
                        if (request.cache) {
                            getDiskCache().put(new ImageURL(request.url), body);
                        }
                    } else {
                        error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            if (log) {
                Log.d(TAG, "GET " + request.url + " failed: " + e);
            }
            error = e;
            body = null;
        }
        // The callback runs outside the try, so that its own exceptions are not taken for a
        // failed request.
        if (body != null) {
            callback.onSuccess(status, body);
        } else {
            callback.onFailure(status, error.getMessage(), error);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
