/*
 * Base for network requests holding a typed listener, fixed 15 second timeout and a pre-check that
 * fails fast with NETWORK_ERROR when there is no connection before handing off to the subclass's
 * netRequestPostExecute.
 */
package com.cloud.hisavana.sdk.common.http;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.listener.ResponseBaseListener;
import com.transsion.core.utils.NetUtil;

public abstract class RequestBase<T extends ResponseBaseListener> {

    /**
     * 15000 milliseconds, available to subclasses.
     */
    protected final int TIMEOUT_IN_MILLIS = 1000 * 15;
    protected T mListener = null;

    /**
     * Clears the listener so this class's null checks stop reporting to it.
     */
    public void cancelRequest() {
        if (mListener != null) {
            mListener = null;
        }
    }

    public void netRequestPreExecute() {
        // With no network the subclass request never runs; the failure goes to the listener only
        // if one is set.
        if (!NetUtil.checkNetworkState()) {
            if (mListener != null) {
                mListener.onServerRequestFailure(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
        this.netRequestPostExecute();
    }

    protected abstract void netRequestPostExecute();
}
