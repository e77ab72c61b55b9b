package com.cloud.hisavana.sdk.data.bean.request;

import java.io.Serializable;

/**
 * One ad request as the loaders describe it. It is stamped on every ad of the answer, so it travels
 * with the ad (JSON on disk, Serializable in Intents) and tracking reads it.
 */
public class AdxImpBean implements Serializable {

    /**
     * 广告类型 1:信息流 2:banner 3:插屏 4:闪屏
     */
    public int adt;
    /**
     * 广告位id
     */
    public String pmid;
    /**
     * Number of ads asked for, 1 to 5.
     */
    public int mAdCount;
    public boolean defaultAd;
    public String requestId;
    public int requestType;
    /**
     * When the request was sent, in milliseconds.
     */
    public long requestTs;
    public boolean isOffLineAd;
    /**
     * 1 when the answer came after the loader's timeout, else 0.
     */
    public int isTimeOut;
    /**
     * The native ad seat type set through TInnerNative.setAdSeatType, sent in the code seat.
     */
    public String adSeatType;
}
