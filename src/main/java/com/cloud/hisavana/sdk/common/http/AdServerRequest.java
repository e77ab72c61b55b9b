package com.cloud.hisavana.sdk.common.http;

import android.util.Log;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;
import com.transsion.core.pool.TranssionPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad request: POSTs the JSON body to the ad server on a worker thread and hands the parsed
 * AdResponseBody to the listener. An HTTP status other than 200 ends in onRequestError with that
 * status as the code; a server that cannot be reached ends in onRequestError with code 10003. An
 * answer that cannot be parsed is delivered as a null response.
 */
public class AdServerRequest extends RequestBase<CommonResponseListener<AdResponseBody>> {

    private IAdPostBody postBody;
    private boolean debug = false;
    private String url;
    private String placementId;
    private AdxImpBean impBean;

    public interface IAdPostBody {
        String getPostBody();
    }

    public AdServerRequest setListener(CommonResponseListener<AdResponseBody> listener) {
        mListener = listener;
        return this;
    }

    public AdServerRequest setPostBody(IAdPostBody postBody) {
        this.postBody = postBody;
        return this;
    }

    public AdServerRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdServerRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdServerRequest setAdxImpBean(AdxImpBean impBean) {
        this.impBean = impBean;
        return this;
    }

    @Override
    protected void netRequestPostExecute() {
        // The body is built here, on the caller's thread, so it holds the bean as it is now.
        final String body = postBody != null ? postBody.getPostBody() : "";
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                post(body);
            }
        });
    }

    private void post(String body) {
        if (debug) {
            AdLogUtil.Log().d("ssp_net", "ad request, placementId = " + placementId + ", url = " + url
                    + ", requestId = " + (impBean != null ? impBean.requestId : null) + ", body = " + body);
        }
        HttpURLConnection connection = null;
        int status;
        String answer;
        try {
            connection = postJson(url, body, TIMEOUT_IN_MILLIS);
            status = connection.getResponseCode();
            answer = status == HttpURLConnection.HTTP_OK ? read(connection.getInputStream()) : null;
        } catch (Throwable e) {
            AdLogUtil.Log().e("ssp_net", "ad request failed: " + Log.getStackTraceString(e));
            CommonResponseListener<AdResponseBody> listener = mListener;
            if (listener != null) {
                listener.onServerRequestFailure(new TaErrorCode(10003, "ad request failed: " + e.getMessage()));
            }
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (debug) {
            AdLogUtil.Log().d("ssp_net", "ad response, placementId = " + placementId + ", http status = " + status + ", body = " + answer);
        }
        // Read once: cancelRequest may clear the field on the main thread meanwhile.
        CommonResponseListener<AdResponseBody> listener = mListener;
        if (listener == null) {
            // Cancelled while the request was on its way.
            return;
        }
        if (status != HttpURLConnection.HTTP_OK) {
            listener.onServerRequestFailure(new TaErrorCode(status, "ad request http error " + status));
            return;
        }
        AdResponseBody response = null;
        try {
            response = GsonUtil.fromJson(answer, AdResponseBody.class);
        } catch (Throwable e) {
            AdLogUtil.Log().e("ssp_net", "ad response parse error: " + Log.getStackTraceString(e));
        }
        listener.onServerRequestSuccess(status, response);
    }

    /**
     * Opens a POST of the JSON body to url; the caller reads the answer and disconnects.
     */
    public static HttpURLConnection postJson(String url, String body, int timeout) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return connection;
    }

    public static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
