/*
 * An immutable request built through Builder; HttpClient reads its package-private fields
 * directly.
 */
package com.norvabex.sspsdk.net;

/**
 * One HTTP request: one attempt per timeout (connect and read timeout, ms) until one answers.
 */
public final class HttpRequest {
    final String method;
    final String url;
    final String body;
    final int[] timeouts;
    final HttpCallback callback;

    private HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        body = builder.body;
        // Null or empty timeouts become one 10000 ms attempt, so HttpClient always tries at least
        // once.
        timeouts = builder.timeouts != null && builder.timeouts.length > 0 ? builder.timeouts : new int[]{10000};
        callback = builder.callback;
    }

    public static final class Builder {
        /**
         * Setting a body doesn't switch the method, so a POST needs method("POST") as well.
         */
        private String method = "GET";
        private String url;
        private String body;
        private int[] timeouts;
        private HttpCallback callback;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** A JSON body, sent with POST. */
        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder timeouts(int[] timeouts) {
            // The array is kept as given, not copied.
            this.timeouts = timeouts;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
