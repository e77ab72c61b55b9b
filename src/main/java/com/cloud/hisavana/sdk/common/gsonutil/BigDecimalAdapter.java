/*
 * Lenient Gson reader and writer for BigDecimal that accepts JSON numbers or numeric strings and
 * turns anything it cannot use into null instead of failing the parse.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {
    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        return readBigDecimal(in);
    }

    public BigDecimal readBigDecimal(JsonReader in) throws IOException {
        if (null == in) {
            return null;
        }
        // NUMBER and STRING are both read with nextString, so the literal text is kept; for
        // example 1.50 or "1.50" both give the BigDecimal 1.50 with its scale intact.
        switch (in.peek()) {
            case NUMBER:
            case STRING:
                String result = in.nextString();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                BigDecimal bigDecimal = null;
                // A string that is not a number, such as "abc", makes the constructor throw; the
                // catch leaves bigDecimal null, which is returned.
                try {
                    bigDecimal = new BigDecimal(result);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                return bigDecimal;
            // JSON null, objects and arrays are consumed with skipValue so the reader stays
            // positioned on the next value.
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        writeBigDecimal(out, value);
    }

    public void writeBigDecimal(JsonWriter out, BigDecimal value) throws IOException {
        out.value(value);
    }
}
