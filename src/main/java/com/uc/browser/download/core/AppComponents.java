/*
 * Hands the download engine its per-worker parts and its proxy setting. The two factories are made
 * once with the object and returned as they are. Each factory ignores the request and makes a new
 * FileDownloadWriter or HttpConnection on every call, so callers never share a writer or a
 * connection.
 */
package com.uc.browser.download.core;

import android.text.TextUtils;

import com.uc.browser.download.core.task.writer.DownloadWriter;
import com.uc.browser.download.core.task.writer.FileDownloadWriter;
import com.uc.browser.network.http.connection.Connection;
import com.uc.browser.network.http.connection.HttpConnection;

/**
 * Makes the per-worker writer and connection, and gives the system proxy.
 */
public class AppComponents {
    private final WriterFactory writerFactory = new WriterFactory();
    private final ConnectionFactory connectionFactory = new ConnectionFactory();

    public WriterFactory getWriterFactory() {
        return writerFactory;
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * The system HTTP proxy as "host:port" (or "host"), or null when none is set.
     */
    public String getProxy() {
        // The values come from the JVM's http.proxyHost and http.proxyPort properties. An empty
        // host means no proxy, whatever the port says; host "h" with port "8080" gives "h:8080".
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String port = System.getProperty("http.proxyPort");
        return TextUtils.isEmpty(port) ? host : host + ":" + port;
    }

    public static class WriterFactory {
        public DownloadWriter createWriter(DownloadRequest request) {
            return new FileDownloadWriter();
        }
    }

    public static class ConnectionFactory {
        public Connection createConnection(Connection.ConnectionListener listener, DownloadRequest request) {
            return new HttpConnection(listener);
        }
    }
}
