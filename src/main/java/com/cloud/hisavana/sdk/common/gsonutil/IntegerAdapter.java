/*
 * Lenient Gson adapter for Integer that takes integer or decimal JSON numbers and numeric strings,
 * truncating fractions toward zero.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class IntegerAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader in) throws IOException {
        return readInteger(in);
    }

    public Integer readInteger(JsonReader in) throws IOException {
        if (null == in) {
            return null;
        }
        switch (in.peek()) {
            case NUMBER:
                try {
                    // For a decimal such as 3.7, nextInt throws NumberFormatException while
                    // keeping the number buffered, so nextDouble can still read it; the cast then
                    // gives 3, and a value beyond int range saturates, e.g. 3e10 becomes
                    // Integer.MAX_VALUE.
                    return in.nextInt();
                } catch (NumberFormatException e) {
                    return (int) in.nextDouble();
                }
            case STRING:
                String result = in.nextString();
                // An empty string maps to null rather than zero.
                if (null == result || "".equals(result)) {
                    return null;
                } else {
                    try {
                        return Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                        // A decimal string such as "3.7" fails parseInt, goes through BigDecimal
                        // to the float 3.7 and is cast to 3.
                        return (int) new BigDecimal(result).floatValue();
                    }
                }
            // Null, boolean, object and array tokens are skipped and give null.
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        writeInteger(out, value);
    }

    public void writeInteger(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }
}
