package com.elravo.sdk.business.download;

import androidx.annotation.Nullable;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IFetchDownloadApkInfoCallback;

/** Set by a network adapter whose ads download apps. */
public interface DownloadApkInfoProvider {
    void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback);

    /**
     * A null result is allowed, so callers must check it before use.
     */
    @Nullable
    DownloadApkInfo getDownloadApkInfo();
}
