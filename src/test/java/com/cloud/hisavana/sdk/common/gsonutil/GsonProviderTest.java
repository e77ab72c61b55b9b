/*
 * Checks how lenient the Gson returned by GsonProvider.getGson is, by parsing JSON into Bean.
 * Bean's fields cover primitive and boxed whole numbers, floats, booleans, a string and a
 * BigDecimal. Four cases are checked: numbers and booleans given as strings, empty strings read as
 * null, fractions cut for int and long, and JSON of the wrong kind dropped to null or converted.
 */
package com.cloud.hisavana.sdk.common.gsonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class GsonProviderTest {

    /**
     * The fields have no annotations, so Gson matches them to JSON keys by field name.
     */
    static class Bean {
        int i;
        Integer boxed;
        long l;
        Long boxedLong;
        float f;
        Double d;
        boolean b;
        Boolean boxedBool;
        String s;
        BigDecimal price;
    }

    private final Gson gson = GsonProvider.getGson();

    @Test
    public void lenientParsingRules() {
        // Numbers given as strings.
        Bean bean = gson.fromJson("{\"i\":\"12\",\"l\":\"9000000000\",\"f\":\"1.5\",\"d\":\"2.25\","
                + "\"b\":\"TRUE\",\"price\":\"1.25\"}", Bean.class);
        assertEquals(12, bean.i);
        assertEquals(9000000000L, bean.l);
        assertEquals(1.5f, bean.f, 0f);
        assertEquals(2.25, bean.d, 0);
        assertTrue(bean.b);
        assertEquals(new BigDecimal("1.25"), bean.price);

        // Empty strings read as null.
        bean = gson.fromJson("{\"boxed\":\"\",\"boxedLong\":\"\",\"d\":\"\",\"price\":\"\"}", Bean.class);
        assertNull(bean.boxed);
        assertNull(bean.boxedLong);
        assertNull(bean.d);
        assertNull(bean.price);

        // Fractions truncate for whole numbers, given as numbers or as strings.
        bean = gson.fromJson("{\"i\":3.9,\"boxed\":\"7.5\",\"l\":4.7,\"boxedLong\":\"8.2\"}", Bean.class);
        assertEquals(3, bean.i);
        assertEquals(Integer.valueOf(7), bean.boxed);
        assertEquals(4L, bean.l);
        assertEquals(Long.valueOf(8), bean.boxedLong);

        // Wrong types are skipped or converted.
        bean = gson.fromJson("{\"boxed\":true,\"boxedLong\":[1],\"d\":{\"x\":1},\"s\":12.50,"
                + "\"boxedBool\":2,\"price\":\"abc\"}", Bean.class);
        assertNull(bean.boxed);
        assertNull(bean.boxedLong);
        assertNull(bean.d);
        assertEquals("12.50", bean.s);
        assertTrue(bean.boxedBool);
        assertNull(bean.price);
    }
}
