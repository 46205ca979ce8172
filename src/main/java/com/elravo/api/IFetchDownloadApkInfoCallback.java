/*
 * Receives the result of a download-info fetch; the info may be null.
 */
package com.elravo.api;

import androidx.annotation.Nullable;

public interface IFetchDownloadApkInfoCallback {
    void onFinish(@Nullable DownloadApkInfo info);
}
