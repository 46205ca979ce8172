package com.elravo.sdk.business.repeat;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;

/** Told of each ad shown; nothing reads it. */
public class AdRepeatChecker {
    private static final AdRepeatChecker INSTANCE = new AdRepeatChecker();

    public static AdRepeatChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Null is accepted; the body does nothing with its argument.
     */
    public void recordShow(@Nullable AdnAdapter adAdapter) {
    }
}
