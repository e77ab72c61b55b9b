/*
 * Gson adapter for Double fields that accepts either a JSON number or a numeric string; an empty
 * string, or any other token such as null, a boolean or an object, reads as null instead of
 * failing the parse.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public Double read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NUMBER:
                return in.nextDouble();
            case STRING:
                String result = in.nextString();
                // An empty string reads as null.
                if (null == result || "".equals(result)) {
                    return null;
                } else {
                    // Non-numeric text such as "abc" throws NumberFormatException.
                    return Double.parseDouble(result);
                }
            // Other token types are skipped and read as null.
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        // A null value is written as JSON null.
        out.value(value);
    }
}
