/*
 * Plain request bean holding caller, device, locale and media details for a request, exposed
 * through matching getters and setters. Setters store values exactly as given with no validation,
 * so null strings pass through, and every getter returns the last value set.
 */
package com.cloud.hisavana.sdk.data.bean.request;

public class PSRequestBody {

    /**
     * String fields start as null and stay null unless their setter is called.
     */
    private String caller;
    private String gpLink;
    private String gaid;
    private String countryCode;
    private String lang;
    private String brand;
    private String model;
    /**
     * Stays 0 until setSystemVerCode is called, since an unset int field defaults to 0.
     */
    private int systemVerCode;
    private String cpu;
    private String mediaPackageName;
    /**
     * Stored as a long and stays 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * Stays 0 until set, like the other numeric fields.
     */
    private int adSdkVersionCode;

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getGpLink() {
        return gpLink;
    }

    public void setGpLink(String gpLink) {
        this.gpLink = gpLink;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getSystemVerCode() {
        return systemVerCode;
    }

    public void setSystemVerCode(int systemVerCode) {
        this.systemVerCode = systemVerCode;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getMediaPackageName() {
        return mediaPackageName;
    }

    public void setMediaPackageName(String mediaPackageName) {
        this.mediaPackageName = mediaPackageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAdSdkVersionCode() {
        return adSdkVersionCode;
    }

    public void setAdSdkVersionCode(int adSdkVersionCode) {
        this.adSdkVersionCode = adSdkVersionCode;
    }
}
