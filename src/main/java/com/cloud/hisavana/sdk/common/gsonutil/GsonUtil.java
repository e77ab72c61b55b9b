package com.cloud.hisavana.sdk.common.gsonutil;

/**
 * JSON to and from objects with the lenient Gson of GsonProvider.
 */
public final class GsonUtil {

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GsonProvider.getGson().toJson(object);
    }

    /**
     * @throws com.google.gson.JsonSyntaxException when the text is not JSON of that class
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonProvider.getGson().fromJson(json, classOfT);
    }
}
