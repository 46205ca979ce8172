package com.android.base.helper.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvabex.sspsdk.VideoTests;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /** Serves body at /game.apk in small throttled pieces, and 404 elsewhere. */
    public static HttpServer serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/game.apk")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int pos = 0; pos < body.length; pos += 4096) {
                    out.write(body, pos, Math.min(4096, body.length - pos));
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return server;
    }

    /** Runs the main looper, its clock 100 ms a step, until done holds. */
    public static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        VideoTests.runUntil(done, 100);
    }

    @Test
    public void reportsReadyProgressAndSuccessThenFailureForAMissingFile() throws Exception {
        byte[] body = new byte[256 * 1024];
        new Random(3).nextBytes(body);
        HttpServer server = serve(body);
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadEvents.Listener listener = new DownloadEvents.Listener() {
            @Override
            public void onReady(long totalSize) {
                events.add("ready " + totalSize);
            }

            @Override
            public void onLoading(long current, long total) {
                events.add(current <= total ? "loading" : "loading past total");
            }

            @Override
            public void onSuccess(File file) {
                events.add("success " + file.getPath());
            }

            @Override
            public void onFailure(String message) {
                events.add("failure");
            }
        };
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DownloadManager.getInstance().download(base + "/game.apk", listener);
            runUntil(() -> events.stream().anyMatch(e -> e.startsWith("success")));
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/game.apk");
            assertEquals("ready " + body.length, events.get(0));
            assertTrue(events.contains("loading"));
            assertFalse(events.contains("loading past total"));
            assertEquals("success " + file.getPath(), events.get(events.size() - 1));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            events.clear();
            DownloadManager.getInstance().download(base + "/gone.apk", listener);
            runUntil(() -> events.contains("failure"));
            assertEquals(1, events.size());
        } finally {
            server.stop(0);
        }
    }
}
