/*
 * Runs each HttpRequest on the shared TaskExecutor, so enqueue returns at once and the callback
 * runs on that worker thread. execute makes one connection per entry in the request's timeouts,
 * collects the attempt count and total time in Stats, and reports either the first 2xx body or the
 * last error. A request without a callback is still sent but its result is dropped.
 */
package com.norvabex.sspsdk.net;

import com.uc.browser.download.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs HttpRequests on HttpURLConnection, off the calling thread.
 */
public final class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(final HttpRequest request) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    /**
     * Tries each timeout in turn; a timeout or I/O failure moves to the next attempt, an HTTP
     * error answer ends the request.
     */
    void execute(HttpRequest request) {
        HttpCallback.Stats stats = new HttpCallback.Stats();
        long start = System.currentTimeMillis();
        // The timeouts are never empty, so the loop always makes at least one attempt and
        // overwrites this.
        int error = HttpCallback.ERROR_IO;
        String body = null;
        // With timeouts {3000, 5000}, a timeout on the first attempt sets -4 and retries with 5000
        // ms for both connect and read.
        for (int timeout : request.timeouts) {
            stats.requestCount++;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setRequestMethod(request.method);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (request.body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The body is written whenever one is set, whatever the method.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    // A non-2xx status such as 404 ends the request without retrying, and the
                    // callback gets 404.
                    error = code;
                    break;
                }
                try (InputStream in = connection.getInputStream()) {
                    body = read(in);
                }
                break;
            } catch (SocketTimeoutException e) {
                error = HttpCallback.ERROR_TIMEOUT;
            } catch (IOException | RuntimeException e) {
                error = HttpCallback.ERROR_IO;
            } finally {
                if (connection != null) {
                    // Runs for every attempt, so no connection outlives its attempt.
                    connection.disconnect();
                }
            }
        }
        stats.duration = System.currentTimeMillis() - start;
        if (request.callback == null) {
            return;
        }
        // Success is decided by having a body; an empty 2xx response reads as "" and still counts.
        if (body != null) {
            request.callback.onSuccess(body, stats);
        } else {
            request.callback.onError(error, stats);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
