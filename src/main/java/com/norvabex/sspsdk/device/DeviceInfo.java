/*
 * Reads the device facts the ad server is sent: the OS name, its release and model from Build, and
 * whether the active network is Wi-Fi.
 */
package com.norvabex.sspsdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.uc.browser.download.core.AppContext;

/**
 * Device facts sent with ad requests and tracking.
 */
public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false when there is no app context, no connectivity service, no active network, or
     * the network isn't connected or isn't Wi-Fi.
     */
    public static boolean isWifi() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Operating system type. */
    public String getOtp() {
        return "android";
    }

    /** Operating system version. */
    public String getHmv() {
        return Build.VERSION.RELEASE;
    }

    /** Phone model. */
    public String getHmpm() {
        return Build.MODEL;
    }
}
