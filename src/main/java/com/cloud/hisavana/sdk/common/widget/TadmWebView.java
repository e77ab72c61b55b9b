package com.cloud.hisavana.sdk.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows an ad's HTML markup (adm) and web materials. JavaScript is on, because
 * ad markup runs scripts.
 */
public class TadmWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public TadmWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
