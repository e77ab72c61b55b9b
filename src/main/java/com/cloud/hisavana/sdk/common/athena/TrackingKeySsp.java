/*
 * Defines string key names for tracking fields about an ad request and its result: ad type, app
 * and slot ids, request id and time, bidding price, returned ad count, fallback and timeout flags,
 * and error code and message. The class holds only constants, and the comment after each key
 * describes the field it names.
 */
package com.cloud.hisavana.sdk.common.athena;

public class TrackingKeySsp {

    public static final String AD_TYPE = "ad_type"; /** 广告类型 */
    public static final String APP_ID = "app_id"; /** app id */
    public static final String CODE_SEAT_ID = "code_seat_id"; /** 广告位id*/
    public static final String REQUEST_TYPE = "request_type"; /** 请求优化类型 */
    public static final String REQUEST_TS = "request_ts"; /** 请求时间戳 */
    public static final String REQUEST_ID = "request_id"; /** 请求id */
    public static final String BIDDING_PRICE = "bidding_price"; /** 广告位价格 */
    public static final String AD_COUNT = "ad_count"; /** 返回广告数量 */
    public static final String IS_RETREATAD = "is_retreatad"; /** 是否发生了重定向广告位 */
    public static final String IS_DEFAULT_AD = "is_default_ad"; /** 是否是兜底广告 */
    public static final String RETURN_TS = "return_ts"; /** 返回时间 */
    public static final String RETURN_TIME = "return_time"; /** SDK 拿到广告的时间 */
    public static final String IS_TIMEOUT = "is_timeout"; /** 是否超时 */
    public static final String ERROR_CODE = "error_code"; /** 错误码 */
    public static final String ERROR_MESSAGE = "error_message"; /** 错误描述 */
}
