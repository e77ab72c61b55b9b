package com.cloud.hisavana.sdk.data.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

/**
 * Key-value storage of the SDK's cached data (the splash pool per placement), in the
 * SharedPreferences file "adx_kv_store".
 */
public final class KeyValueStore {

    private static final KeyValueStore INSTANCE = new KeyValueStore();

    private KeyValueStore() {
    }

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return CoreUtil.getContext().getSharedPreferences("adx_kv_store", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
