/*
 * Supplies one shared Gson whose builder swaps in the package's lenient adapters for String,
 * boolean, int, long, float, double and BigDecimal. getGson creates the instance lazily on first
 * call; createGsonBuilder returns a fresh builder each time so callers can add settings before
 * building their own Gson.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;

import java.math.BigDecimal;

public final class GsonProvider {
    /**
     * volatile makes a fully built Gson visible to other threads once the double-checked lock in
     * getGson assigns it.
     */
    private static volatile Gson instance;

    private GsonProvider() {
    }

    public static Gson getGson() {
        // The first null check avoids locking once the instance exists; the second, inside the
        // lock, stops two threads that both passed the first check from each creating a Gson.
        if (instance == null) {
            synchronized (GsonProvider.class) {
                if (instance == null) {
                    instance = createGsonBuilder().create();
                }
            }
        }
        return instance;
    }

    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Factories with both a primitive and a boxed class match both, so an int field and an
        // Integer field go through the same IntegerAdapter.
        gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalAdapter()));
        return gsonBuilder;
    }

}
