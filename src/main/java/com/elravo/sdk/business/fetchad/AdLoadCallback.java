/*
 * Receives the outcome of an ad task's load: the loaded adapters on success, or the failing
 * network and error on failure, either possibly null.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

public interface AdLoadCallback {
    void onAdLoaded(AdTask task, List<AdnAdapter> adAdapters);

    void onAdLoadFailed(AdTask task, @Nullable IAdn adn, @Nullable AdError error);
}
