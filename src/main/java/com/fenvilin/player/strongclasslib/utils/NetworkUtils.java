/*
 * Reports whether an active network exists and is available according to ConnectivityManager.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as unavailable; otherwise the
        // active network is queried again for isAvailable.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
        return connectivityManager.getActiveNetworkInfo().isAvailable();
    }
}
