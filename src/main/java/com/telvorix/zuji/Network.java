/*
 * Reads the active connection from ConnectivityManager. Any connected type other than Wi-Fi, such
 * as Ethernet, falls through to 2.
 */
package com.telvorix.zuji;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络状态：0 无网络，1 WIFI，2 移动网络
public class Network {

    public static int getNetWorkStart(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but not connected counts the same as having none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
