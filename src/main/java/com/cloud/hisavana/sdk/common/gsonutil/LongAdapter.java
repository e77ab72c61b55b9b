/*
 * Reads a JSON value into a Long more leniently than Gson's default: a number, or a string holding
 * a whole or decimal number, becomes a Long, while an empty string and any other kind of value
 * become null.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class LongAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader in) throws IOException {
        // Any value other than a number or string, such as null, true or an object, is skipped
        // whole so the reader moves on to the next token.
        switch (in.peek()) {
            case NUMBER:
                try {
                    return in.nextLong();
                } catch (NumberFormatException e) {
                    // A fraction falls back to a cast, e.g. 3.9 gives 3.
                    return (long) in.nextDouble();
                }
            case STRING:
                String result = in.nextString();
                // An empty string is read as no value, giving null rather than a parse error.
                if (null == result || "".equals(result)) {
                    return null;
                } else {
                    try {
                        return Long.parseLong(result);
                    } catch (NumberFormatException e) {
                        // Decimal strings truncate, e.g. "7.5" gives 7. Text that is not a number
                        // still throws.
                        return new BigDecimal(result).longValue();
                    }
                }
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }
}
