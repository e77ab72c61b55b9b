package com.cloud.hisavana.sdk.data.bean.request;

/**
 * The device the ad is shown on.
 */
public class DeviceDTO {

    public String brand;
    public String model;
    /**
     * Android API level.
     */
    public int osVersion;
    public String language;
    public int screenWidth;
    public int screenHeight;
}
