// Stand-in for the maker's device-id library (com.cloud.tmc.vuid.VUID), which is not part of this
// repository: build() gives the device a random id kept in the app's preferences, and the user id
// and country code are kept beside it.
package com.cloud.tmc.vuid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public final class VUID {
    private static final String PREFS = "vuid_prefs";

    private static volatile VUID instance;
    private static volatile String uid;
    private static volatile String countryCode;

    private final String vuid;

    private VUID(String vuid) {
        this.vuid = vuid;
    }

    public static final class Builder {
        private final Application application;
        private boolean test;
        private String appId;
        private String packageName;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setTest(boolean test) {
            this.test = test;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Reads the device id of this app id, package and mode from the preferences, or makes and
         * stores one on the first call.
         */
        public VUID build() {
            SharedPreferences prefs = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
            String key = appId + "/" + packageName + (test ? "/test" : "");
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(key, id).apply();
            }
            instance = new VUID(id);
            return instance;
        }
    }

    /**
     * The static side, named as the SDK calls it.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * @param uid     the user id
         * @param replace false keeps a user id that is already set
         */
        public static void setUID(String uid, boolean replace) {
            if (replace || VUID.uid == null) {
                VUID.uid = uid;
            }
        }

        public static void setCounutryCode(String countryCode) {
            VUID.countryCode = countryCode;
        }

        public static String getUID() {
            return uid;
        }

        public static String getCountryCode() {
            return countryCode;
        }

        /**
         * The device id made by build(), or null before it.
         */
        public static String getVUID() {
            return instance != null ? instance.vuid : null;
        }
    }
}
