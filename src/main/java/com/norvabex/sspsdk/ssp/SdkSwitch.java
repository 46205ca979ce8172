package com.norvabex.sspsdk.ssp;

/**
 * The SDK switch the ad server sets in its answers (AdResponse "sdkSwitch"): while open, reward
 * requests are realtime and splash, full-screen and native loads skip the code-id check.
 */
public final class SdkSwitch {
    /**
     * Volatile so a value set from a request's worker thread is seen by loads on other threads.
     */
    private static volatile boolean open;

    private SdkSwitch() {
    }

    public static boolean isOpen() {
        return open;
    }

    public static void setOpen(boolean isOpen) {
        open = isOpen;
    }
}
