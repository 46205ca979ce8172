/*
 * File existence test that treats a null path as absent.
 */
package com.android.base.utils;

import java.io.File;

public class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
