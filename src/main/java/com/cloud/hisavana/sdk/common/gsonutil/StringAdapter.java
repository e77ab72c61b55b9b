/*
 * Lenient Gson adapter for String that also accepts numbers and booleans as text, so a field
 * declared as String still fills when the JSON uses another scalar type.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter<String> {
    @Override
    public String read(JsonReader in) throws IOException {
        return readString(in);
    }

    public String readString(JsonReader in) throws IOException {
        if (null == in) {
            return null;
        }
        switch (in.peek()) {
            case STRING:
            case NUMBER:
                // nextString on a NUMBER returns the literal as written, so 1.50 becomes "1.50",
                // not "1.5".
                return in.nextString();
            case BOOLEAN:
                // Booleans become "true" or "false".
                return Boolean.toString(in.nextBoolean());
            default:
                // Null, objects and arrays are skipped and give null.
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        writeString(out, value);
    }

    public void writeString(JsonWriter out, String value) throws IOException {
        out.value(value);
    }
}
