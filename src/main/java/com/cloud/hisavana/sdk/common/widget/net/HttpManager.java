package com.cloud.hisavana.sdk.common.widget.net;

import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

    /**
     * 发送 POST 请求
     *
     * @param urlPath         :请求路径
     * @param headers         :请求头
     * @param params          :参数
     * @param requestCallBack :结果回调
     */
    public static void post(String urlPath, Map<String, String> headers, JSONObject params, OnRequestCallback requestCallBack) {
        // A new HttpRequest is built per call, so no request state is shared between posts.
        HttpRequest request = new HttpRequest();
        request.post(urlPath, headers, params, requestCallBack);
    }


    /**
     * Success gets the raw response body. Failure gets an error code and message.
     */
    public interface OnRequestCallback {
        void onSuccess(String response);

        void onFail(int errorCode, String errorMsg);
    }
}
