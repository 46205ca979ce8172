package com.norvabex.sspsdk.net;

/**
 * Result of an HttpRequest, called on the request's worker thread.
 */
public abstract class HttpCallback {
    /** Error code of a request that timed out on every attempt. */
    public static final int ERROR_TIMEOUT = -4;
    /** Error code of any other I/O failure; HTTP errors give their status code. */
    public static final int ERROR_IO = -1;

    /**
     * response may be empty but is never null.
     */
    public abstract void onSuccess(String response, Stats stats);

    public abstract void onError(int errorCode, Stats stats);

    /**
     * Filled by HttpClient; requestCount includes the final attempt.
     */
    public static final class Stats {
        /** Attempts made. */
        public int requestCount;
        /** Milliseconds from the first attempt to the result. */
        public long duration;
    }
}
