/*
 * Tracks the timings of one network. onSend and onPriceSend stamp the start times, onPriceReceive
 * and onReceive turn them into costs, and toString renders the result for a log line.
 */
package com.elravo.sdk.stats;

/** Times of one network's steps in a request, in milliseconds since the send. */
public class AdnStatsTracker {
    private long sendTime;
    private long priceSendTime;
    /**
     * -1 marks a cost not yet measured, and toString prints it as "-1ms".
     */
    private long priceCost = -1;
    private long receiveCost = -1;
    private boolean timedOut;
    /**
     * -1 means not aborted; toString adds the reason only when it is zero or more.
     */
    private int abortReason = -1;

    public void onSend() {
        sendTime = System.currentTimeMillis();
    }

    public void onPriceSend() {
        priceSendTime = System.currentTimeMillis();
    }

    public void onPriceReceive() {
        priceCost = System.currentTimeMillis() - priceSendTime;
    }

    public void onReceive() {
        // Needs onSend first: without it sendTime is still 0, and the cost comes out as the full
        // epoch time.
        receiveCost = System.currentTimeMillis() - sendTime;
    }

    public void onTimeout() {
        timedOut = true;
    }

    public void onAbort(int abortReason) {
        this.abortReason = abortReason;
    }

    @Override
    public String toString() {
        return "price " + priceCost + "ms, receive " + receiveCost + "ms" + (timedOut ? ", timed out" : "")
                + (abortReason >= 0 ? ", aborted " + abortReason : "");
    }
}
