/*
 * Stores and reads one response string in SharedPreferences under a single fixed key; each set
 * replaces the previous value, and get passes null as the default.
 */
package com.cloud.hisavana.sdk.common.widget.config;

import android.content.Context;

public class ConfigCacheManager {
    private static final String CONFIG_WEBVIEW_RESPONSE = "config_webview_response_value";

    /**
     * 设置配置
     *
     * @param context  上下文
     * @param response json
     */
    public static void set(Context context, String response) {
        SharedPreferenceUtils.setString(context, CONFIG_WEBVIEW_RESPONSE, response);
    }

    /**
     * 获取配置
     *
     * @param context 上下文
     */
    public static String get(Context context) {
        return SharedPreferenceUtils.getString(context, CONFIG_WEBVIEW_RESPONSE, null);
    }
}
