package com.cloud.hisavana.sdk.config;

/**
 * Where the ad server is. The address is a setting: the Java system property
 * {@code adsdk.server.url} (for example {@code http://127.0.0.1:8080}); without it the
 * production address below is used. The offline ad config URL is the same kind of setting:
 * {@code adsdk.offline.url}.
 */
public final class AdxServerConfig {
    private static final String SERVER_URL_PROPERTY = "adsdk.server.url";
    private static final String DEFAULT_SERVER_URL = "https://ssp.example";
    private static final String SERVER_API = "/ssp/ad/request";
    private static final String OFFLINE_URL_PROPERTY = "adsdk.offline.url";

    private AdxServerConfig() {
    }

    /**
     * @return the server address
     */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    /**
     * @return the path of the ad request, appended to getServerUrl()
     */
    public static String getServerApi() {
        return SERVER_API;
    }

    /**
     * @return the offline ad config URL (OffLineManager's), or the given default without the setting
     */
    public static String getOfflineUrl(String defaultUrl) {
        return System.getProperty(OFFLINE_URL_PROPERTY, defaultUrl);
    }

    /**
     * @return 0 while the production server is used, 1 when the setting points elsewhere (a test
     * server)
     */
    public static int getAppMode() {
        return DEFAULT_SERVER_URL.equals(getServerUrl()) ? 0 : 1;
    }
}
