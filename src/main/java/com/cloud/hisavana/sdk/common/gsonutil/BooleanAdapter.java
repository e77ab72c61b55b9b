/*
 * Lenient Gson adapter for Boolean that accepts JSON booleans, strings and integers, yielding null
 * for other tokens.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader in) throws IOException {
        return readBoolean(in);
    }

    public Boolean readBoolean(JsonReader in) throws IOException {
        if (null == in) {
            return null;
        }
        switch (in.peek()) {
            case BOOLEAN:
                return in.nextBoolean();
            case STRING:
                // parseBoolean is true only for "true" in any letter case, so "yes" or "1" as a
                // string gives false.
                return Boolean.parseBoolean(in.nextString());
            case NUMBER:
                // Any nonzero integer is true: 2 gives true and 0 gives false.
                return in.nextInt() != 0;
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        writeBoolean(out,value);
    }

    public void writeBoolean(JsonWriter out, Boolean value) throws IOException {
        // JsonWriter writes a JSON null when value is null.
        out.value(value);
    }
}
