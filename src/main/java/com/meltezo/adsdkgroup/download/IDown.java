package com.meltezo.adsdkgroup.download;

/**
 * A downloaded app waiting to be installed.
 */
public interface IDown {
    /**
     * Together with onInstalled this ties a download to the app it installs.
     */
    String packageName();

    void onInstalled();
}
