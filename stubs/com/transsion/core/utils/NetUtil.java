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
     * True when there is an active network that is connected. Without a context or a
     * ConnectivityManager the answer is false.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetworkState() {
        Context context = CoreUtil.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
