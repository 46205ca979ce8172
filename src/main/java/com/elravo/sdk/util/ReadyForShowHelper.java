package com.elravo.sdk.util;

import com.elravo.logger.NHLogger;
import com.elravo.sdk.business.adn.BaseAdnAdapter;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Asks an adapter on the main thread whether its ad can be shown, for callers on other threads. */
public class ReadyForShowHelper {
    private static final long WAIT_MILLIS = 500;

    public static boolean checkReadyForShow(BaseAdnAdapter adn) {
        FutureTask<Boolean> check = new FutureTask<>(adn::isReadyForShowImpl);
        // Type 2 runs the check on the main thread.
        ThreadUtil.post(2, check);
        try {
            // Must not be called on the main thread. There the posted check cannot run before this
            // returns, so it always waits 500 ms and answers false.
            return check.get(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // No answer in time counts as not ready.
            NHLogger.sendException(e);
            return false;
        }
    }
}
