package com.elravo.sdk.business.cache;

/** Takes back the ads of an adapter that are no longer needed; attached by the caller. */
public interface AdRecycleService {
}
