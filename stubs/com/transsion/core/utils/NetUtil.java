// Stand-in for the maker's core library (com.transsion.core.utils.NetUtil), which is not part of
// this repository: the network state from the ConnectivityManager of CoreUtil's context.
package com.transsion.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

public final class NetUtil {

    private NetUtil() {
    }

    /**
     * True when there is an active network that is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
