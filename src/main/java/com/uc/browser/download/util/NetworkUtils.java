/*
 * Reports whether the device has a connected active network; it answers false when the context,
 * the connectivity service or the active network is absent.
 */
package com.uc.browser.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
  /**
   * Check current network is available
   */
  public static boolean isNetworkAvailable(Context context) {
    if (context == null) {
      return false;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return false;
    }

    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
