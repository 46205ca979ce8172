/*
 * Lets work proceed when no workers are active or the network is ready.
 */
package com.uc.browser.download.segment;

public class SegmentGate {
    public static boolean shouldProceed(int activeWorkers, boolean networkReady) {
        return activeWorkers == 0 || networkReady;
    }
}
