/*
 * Mutable request payload; testRequest is a boxed Boolean and may stay null, while defaultAd
 * defaults to false.
 */
package com.cloud.hisavana.sdk.data.bean.request;

public class AdxRequestBody {

    public String requestId;
    public String applicationId;
    public Boolean testRequest;
    public boolean defaultAd;
    public ApplicationDTO application;
    public UserDTO user;
    public DeviceDTO device;
    public CodeSeatDTO codeSeat;

}
