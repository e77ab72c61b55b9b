package com.cloud.hisavana.sdk.common.adapter;

/**
 * The banner loader (ad type 2).
 */
public interface BannerAdapter extends AdLoader {
}
