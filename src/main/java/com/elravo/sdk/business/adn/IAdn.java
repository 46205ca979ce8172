/*
 * One ad network's part in an ad request: its price and price details, its loaded ad adapters, its
 * status and its app-download info.
 */
package com.elravo.sdk.business.adn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.PriceCallback;
import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.List;

/** One ad network taking part in an ad request. */
public interface IAdn {
    /**
     * The callback may be null.
     */
    void fetchPrice(@Nullable PriceCallback priceCallBack);

    double getPrice();

    @Nullable
    PriceInfo getPriceInfo();

    @NonNull
    AdnInfo getAdnInfo();

    int getStatus();

    /**
     * May return null; getAdAdapters gives the whole list of adapters.
     */
    @Nullable
    AdnAdapter getAdAdapter();

    List<AdnAdapter> getAdAdapters();

    /**
     * Reports through a required callback, whereas getDownloadApkInfo answers at once for the same
     * adapter.
     */
    void fetchDownloadApkInfo(AdnAdapter adnAdapter, @NonNull IFetchDownloadApkInfoCallback callback);

    DownloadApkInfo getDownloadApkInfo(AdnAdapter adnAdapter);

    int getApkDownloadStatus();
}
