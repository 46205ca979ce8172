/*
 * Reports whether an ad task's demand request succeeded, as one boolean.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.engine.AdTask;

public interface DemandAdCallback {
    void onDemandResult(AdTask task, boolean isSuccess);
}
