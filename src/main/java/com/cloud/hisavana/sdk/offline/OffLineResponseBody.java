package com.cloud.hisavana.sdk.offline;

/**
 * The answer of the offline config URL.
 */
public class OffLineResponseBody {

    private OffLineData data;

    public OffLineData getData() {
        return data;
    }
}
