/*
 * Immutable code-and-message pair: the constants are shared instances for the SDK's own failures,
 * numbered 1001 to 1007, while other codes, such as an HTTP status or the 10003 of a failed ad
 * request, are built with the public constructor.
 */
package com.cloud.hisavana.sdk.common.constant;

/**
 * An error reported to the listeners: a code and a message. The named errors each have their own
 * code; the server's errors keep the server's code.
 */
public class TaErrorCode {

    public static final TaErrorCode NETWORK_ERROR = new TaErrorCode(1001, "network error");
    public static final TaErrorCode RESPONSE_AD_IS_EMPTY = new TaErrorCode(1002, "response ad is empty");
    public static final TaErrorCode RESPONSE_PMID_DIFFRENT_ERROR = new TaErrorCode(1003, "response placement id is different from the request's");
    public static final TaErrorCode RESPONSE_ADT_DIFFRENT_ERROR = new TaErrorCode(1004, "response ad type is different from the request's");
    public static final TaErrorCode SELF_AD_BE_FILTER = new TaErrorCode(1005, "all ads were filtered out");
    public static final TaErrorCode ADM_SCALE_NOT_FIT = new TaErrorCode(1006, "adm scale is not fit");
    public static final TaErrorCode NO_OFFLINE_AD = new TaErrorCode(1007, "no offline ad available");

    private final int errorCode;
    private final String errorMessage;

    /**
     * Neither argument is checked, so any int code is accepted and a null message prints as
     * "null".
     */
    public TaErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // For example, NETWORK_ERROR prints as TaErrorCode{1001, network error}.
        return "TaErrorCode{" + errorCode + ", " + errorMessage + "}";
    }
}
