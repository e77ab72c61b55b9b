package com.cloud.hisavana.sdk.data.bean.request;

/**
 * The user's id.
 */
public class UserDTO {

    /**
     * Google advertising id.
     */
    public String gaid;
}
