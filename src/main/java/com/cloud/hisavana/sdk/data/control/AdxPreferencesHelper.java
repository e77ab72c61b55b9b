/*
 * Keeps the SDK's numeric and boolean settings in one private SharedPreferences file, reached
 * through a single eager instance. Each getter and setter looks the file up again through prefs(),
 * and the setters write with apply().
 */
package com.cloud.hisavana.sdk.data.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

/**
 * The SDK's settings (offline config, splash skip-out flag, ...) in the SharedPreferences file
 * "adx_prefs".
 */
public final class AdxPreferencesHelper {

    private static final AdxPreferencesHelper INSTANCE = new AdxPreferencesHelper();

    private AdxPreferencesHelper() {
    }

    public static AdxPreferencesHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The file is looked up on every call instead of being held, so CoreUtil's context must be
     * available before the first read or write.
     */
    private SharedPreferences prefs() {
        return CoreUtil.getContext().getSharedPreferences("adx_prefs", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once, so a following get sees the new value even
     * before the disk write finishes.
     */
    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * 0 when the key is not set.
     */
    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
