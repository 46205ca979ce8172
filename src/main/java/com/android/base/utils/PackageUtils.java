/*
 * Tells whether a package is installed by asking the package manager for its info.
 */
package com.android.base.utils;

import android.content.pm.PackageManager;

import com.android.base.application.BaseApp;

public class PackageUtils {
    public static boolean isInstalled(String packageName) {
        try {
            BaseApp.instance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
