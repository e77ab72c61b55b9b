package com.cloud.hisavana.sdk.data.bean.request;

/**
 * The placement (code seat) that ads are asked for.
 */
public class CodeSeatDTO {

    /**
     * 广告位id
     */
    public String codeSeatId;
    /**
     * 广告类型 1:信息流 2:banner 3:插屏 4:闪屏
     */
    public int codeSeatType;
    /**
     * Number of ads asked for, 1 to 5.
     */
    public int adCount;
    public String adSeatType;
}
