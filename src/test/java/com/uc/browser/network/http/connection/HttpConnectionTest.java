/*
 * Runs HttpConnection against an in-process loopback HTTP server whose handler echoes. A GET gets
 * back the Authorization header it sent, and any other method gets back its own body. Each test
 * sets a URL, calls execute, then reads the response code from the connection and the body and
 * error code collected by a Listener. The redirect test adds a /moved context that streams a 302
 * body until the client hangs up.
 */
package com.uc.browser.network.http.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.pool.BufferBlock;
import com.uc.browser.download.pool.BufferPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    private HttpServer server;
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();

    /** GET answers 200 with the Authorization header it got; POST answers 201 with its body. */
    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", ex -> {
            // The request body is drained before answering for every method; for a GET it is
            // empty.
            byte[] posted = ex.getRequestBody().readAllBytes();
            boolean get = ex.getRequestMethod().equals("GET");
            // String.valueOf turns a missing header into the text "null", so a GET without
            // credentials gets "null" back.
            byte[] out = get ? String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).getBytes() : posted;
            ex.sendResponseHeaders(get ? 200 : 201, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        serverThreads.shutdownNow();
    }

    /**
     * userInfo is either empty or ends with "@", so the URL is well formed both ways. Results are
     * read as soon as execute returns, and errorCode 0 means onError never stored another code.
     */
    private String run(HttpConnection connection, Listener listener, String userInfo) {
        connection.setUrl("http://" + userInfo + "127.0.0.1:" + server.getAddress().getPort() + "/echo");
        connection.execute();
        assertEquals("error", 0, listener.errorCode);
        return listener.body.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void getSendsBasicAuthFromUserInfo() {
        Listener listener = new Listener();
        HttpConnection connection = new HttpConnection(listener);

        String body = run(connection, listener, "user:pw@");

        assertEquals(200, connection.getResponseCode());
        // The echoed header must equal the Basic credentials expected for the user info "user:pw"
        // given in the URL.
        assertEquals("Basic dXNlcjpwdw==", body);
    }

    @Test
    public void postSendsBody() {
        Listener listener = new Listener();
        HttpConnection connection = new HttpConnection(listener);
        connection.setMethod(HttpMethod.POST);
        connection.setPostData("a=1&b=2".getBytes());

        String body = run(connection, listener, "");

        assertEquals(201, connection.getResponseCode());
        assertEquals("a=1&b=2", body);
    }

    @Test
    public void redirectClosesTheConnectionItLeaves() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // A 302 whose body keeps coming until the client hangs up (5 s at most).
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().set("Location", "/echo");
            // Length 0 makes the 302 body chunked with no set end. 500 writes spaced 10 ms apart
            // keep it going for about 5 seconds.
            ex.sendResponseHeaders(302, 0);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < 500; i++) {
                    os.write('.');
                    os.flush();
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                // A failed write means the client closed the connection; this is the only path
                // that counts the latch down.
                closed.countDown();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which is set when tearDown's shutdownNow stops a
                // handler that is still sending.
                Thread.currentThread().interrupt();
            }
        });
        Listener listener = new Listener();
        HttpConnection connection = new HttpConnection(listener);
        connection.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/moved");

        connection.execute();

        // The Location /echo was followed, so the final code is the echo GET's 200.
        assertEquals(200, connection.getResponseCode());
        // The wait of 4 seconds is shorter than the roughly 5 the 302 body lasts. A body that ran
        // to its end would never count down, so a pass means the client closed that connection.
        assertTrue("302 connection still open", closed.await(4, TimeUnit.SECONDS));
    }

    static class Listener implements Connection.ConnectionListener {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        int errorCode;

        @Override
        public void onError(int errorCode, String errorInfo) {
            this.errorCode = errorCode;
        }

        @Override
        public void onData(BufferBlock block) {
            // Copies the bytes out, then hands the block back to BufferPool; the block is not
            // touched after release.
            body.write(block.data, block.offset, block.length);
            BufferPool.release(block);
        }

        @Override
        public void onRedirect(String url) {
        }

        @Override
        public void onSuccess(Connection connection) {
        }

        @Override
        public void onCancel(Connection conn) {
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }
}
