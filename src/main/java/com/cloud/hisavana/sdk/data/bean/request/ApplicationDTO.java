package com.cloud.hisavana.sdk.data.bean.request;

/**
 * The app that asks for ads.
 */
public class ApplicationDTO {

    public String packageName;
    public String versionName;
    public int versionCode;
}
