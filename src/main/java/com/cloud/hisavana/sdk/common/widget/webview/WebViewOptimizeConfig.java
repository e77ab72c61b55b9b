/*
 * Handles a remote JSON config that switches WebView optimization on: only a target of "B" calls
 * WebViewManager.updateOptimize(true) and then init with the app context. Any other target, a null
 * object or a thrown exception changes nothing beyond a log line.
 */
package com.cloud.hisavana.sdk.common.widget.webview;

import androidx.annotation.Nullable;

import com.cloud.galileo.AbstractGalileo;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.tmc.utils.LogUtil;
import com.transsion.core.CoreUtil;

import org.json.JSONObject;

public class WebViewOptimizeConfig extends AbstractGalileo {

    @Override
    public void onLoaded(@Nullable JSONObject jsonObject) {
        try {
            if (null != jsonObject) {
                AdLogUtil.Log().d("webview--", "webview-- WebViewOptimizeConfig json = " + jsonObject.toString());
                String target = jsonObject.optString("target");
                if ("B".equals(target)) {
                    AdLogUtil.Log().d("webview--", "webview-- WebViewOptimizeConfig optimize webview = true");
                    WebViewManager.updateOptimize(true);
                    WebViewManager.init(CoreUtil.getContext());
                } else {
                    AdLogUtil.Log().d("webview--", "webview-- WebViewOptimizeConfig optimize webview = false");
                }
            }
        } catch (Exception e) {
            LogUtil.INSTANCE.e(e);
        }

    }
}
