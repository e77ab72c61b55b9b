// Stand-in for the maker's HTTP library (com.transsion.http.HttpClient), which is not part of this
// repository: builds GET requests on HttpURLConnection, optionally through a disk cache in the
// app's cache dir.
package com.transsion.http;

import android.content.Context;

import com.transsion.core.CoreUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public final class HttpClient {

    private HttpClient() {
    }

    /**
     * A plain GET request, not cached.
     */
    public static RequestBuilder get() {
        return new RequestBuilder(CoreUtil.getContext());
    }

    /**
     * A GET request for a file (an image, a page) whose cache lives in the context's cache dir;
     * turn the cache on with cache(true) and useOffLineCache(true).
     */
    public static RequestBuilder image(Context context) {
        return new RequestBuilder(context);
    }

    public static final class RequestBuilder {
        final Context context;
        String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        int connectTimeout = 15000;
        int readTimeout = 15000;
        SSLSocketFactory sslSocketFactory;
        boolean log;
        boolean cache;
        boolean useOffLineCache;

        RequestBuilder(Context context) {
            this.context = context;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public RequestBuilder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        /**
         * The socket factory of https requests; null keeps the platform's.
         */
        public RequestBuilder sslSocketFactory(SSLSocketFactory factory) {
            this.sslSocketFactory = factory;
            return this;
        }

        /**
         * Logs each request and its outcome (tag "HttpClient"); CoreUtil.setDebug(true) does too.
         */
        public RequestBuilder log(boolean log) {
            this.log = log;
            return this;
        }

        /**
         * Keeps the body of a successful answer in the disk cache.
         */
        public RequestBuilder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /**
         * Answers from the disk cache, without any network, when it holds the URL.
         */
        public RequestBuilder useOffLineCache(boolean useOffLineCache) {
            this.useOffLineCache = useOffLineCache;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }
}
