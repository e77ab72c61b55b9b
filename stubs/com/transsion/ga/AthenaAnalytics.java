// Stand-in for the maker's analytics service client (com.transsion.ga.AthenaAnalytics), which is
// not part of this repository: nothing is uploaded; each event is logged and kept in memory, where
// getEvents reads it back.
package com.transsion.ga;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AthenaAnalytics {
    private static final String TAG = "AthenaAnalytics";

    private static final List<String> names = new ArrayList<>();
    private static final List<Bundle> events = new ArrayList<>();
    private static volatile String product;
    private static volatile int appId;
    private static volatile boolean debug;
    private static volatile boolean test;

    private AthenaAnalytics() {
    }

    /**
     * @param context not needed by this stand-in
     * @param product the name the events are filed under
     * @param appId   the analytics app id
     * @param debug   logs each event
     * @param upload  whether events are sent at once; this stand-in sends nothing either way
     */
    public static void init(Context context, String product, int appId, boolean debug, boolean upload) {
        AthenaAnalytics.product = product;
        AthenaAnalytics.appId = appId;
        AthenaAnalytics.debug = debug;
    }

    /**
     * Marks the events that follow as test events (the key "test" of each event).
     */
    public static void setTest(boolean test) {
        AthenaAnalytics.test = test;
    }

    public static boolean isTest() {
        return test;
    }

    /**
     * Records one event with its values.
     */
    public static void track(String name, Bundle data) {
        Bundle event = new Bundle(data);
        event.putBoolean("test", test);
        synchronized (events) {
            names.add(name);
            events.add(event);
        }
        if (debug) {
            Log.d(TAG, product + "/" + appId + " " + name + " " + event);
        }
    }

    /**
     * The values of every recorded event of that name, oldest first.
     */
    public static List<Bundle> getEvents(String name) {
        List<Bundle> result = new ArrayList<>();
        synchronized (events) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    result.add(events.get(i));
                }
            }
        }
        return result;
    }
}
