/*
 * Drives DownloadTask end to end against an in-process loopback HTTP server that serves a fixed 1
 * MiB random body. The handler records every Range header and holds the byte-0 response after its
 * first block until a request for a later range arrives. It then trickles the rest, so a download
 * has time to split into segments and can be paused midway. Each test starts a task with a
 * Recorder, polls its callbacks with runUntil, then checks the written file, the recorded ranges,
 * the .cfg record and the error code.
 */
package com.uc.browser.download.task;

import static com.norvabex.sspsdk.VideoTests.advance;
import static com.norvabex.sspsdk.VideoTests.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.core.AppContext;
import com.uc.browser.download.core.DownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 1 << 20 is 1,048,576 bytes, a multiple of both block sizes the handler uses (32768 and
     * 4096), so a whole-body response never ends on a short chunk.
     */
    private final byte[] body = new byte[1 << 20];
    /**
     * One entry per request that reaches the Range check, in arrival order. Copy-on-write because
     * server threads add entries while the test thread reads them.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Counted down by the first request whose Range does not start at byte 0. Until then a byte-0
     * response waits after its first block, for at most 5 seconds.
     */
    private final CountDownLatch secondRequest = new CountDownLatch(1);
    /**
     * A cached pool gives each concurrent exchange its own thread. The hold at byte 0 needs this:
     * on a single thread the waiting response would block the very request that releases it.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    /**
     * When false, the handler ignores Range and answers 200 with the whole body from byte 0.
     */
    private boolean honourRange = true;

    @Before
    public void setUp() throws IOException {
        AppContext.init(RuntimeEnvironment.getApplication());
        // A fixed seed gives the same bytes in every run, so a mismatch points at the download and
        // not at the data.
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free loopback port; request() reads it back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes the listener without waiting. shutdownNow then interrupts any handler
        // still holding or trickling, and that handler ends in its catch block.
        server.stop(0);
        serverThreads.shutdownNow();
    }

    /**
     * Serves body, as 206 for a Range when honourRange is set. The response from byte 0 holds after
     * its first block until a second request comes, so that segments get split off; then every
     * response goes out throttled.
     */
    private void serve(HttpExchange ex) throws IOException {
        // A length of -1 means no body, so /missing gets a bare 404 and is never added to ranges.
        if (ex.getRequestURI().getPath().equals("/missing")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        // String.valueOf stores the text "null" for a request without a Range header.
        ranges.add(String.valueOf(range));
        int start = 0;
        int end = body.length - 1;
        if (range != null && honourRange) {
            // The -1 limit keeps a trailing empty part, so parts[1] always exists. For example,
            // "bytes=524288-" gives start 524288 and leaves end at 1048575.
            String[] parts = range.substring("bytes=".length()).split("-", -1);
            start = Integer.parseInt(parts[0]);
            if (!parts[1].isEmpty()) {
                // An explicit end past the body is clamped: "bytes=0-2000000" serves bytes 0 to
                // 1048575.
                end = Math.min(end, Integer.parseInt(parts[1]));
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            ex.sendResponseHeaders(206, end - start + 1);
        } else {
            // Without a Range, or with honourRange off, start stays 0, so this full response also
            // goes through the hold at byte 0.
            ex.sendResponseHeaders(200, body.length);
        }
        // Counted after the headers are sent. A later-range request counts down even when
        // honourRange is off and it is served from 0.
        if (range != null && !range.startsWith("bytes=0-")) {
            secondRequest.countDown();
        }
        try (OutputStream out = ex.getResponseBody()) {
            int pos = start;
            // Only a response starting at byte 0 holds. It flushes 32768 bytes, waits for a
            // later-range request for at most 5 seconds, and carries on either way because the
            // await result is ignored.
            if (start == 0) {
                out.write(body, 0, 32768);
                out.flush();
                pos = 32768;
                secondRequest.await(5, TimeUnit.SECONDS);
            }
            // Writes 4096 bytes at a time with a 1 ms sleep between chunks, so a pause can land
            // mid-download. The last chunk is cut to end + 1 - pos.
            for (; pos <= end; pos += 4096) {
                out.write(body, pos, Math.min(4096, end + 1 - pos));
                out.flush();
                Thread.sleep(1);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading
        }
    }

    /**
     * Points a fresh request at this server's port and the temporary folder. Callers may still
     * change url, fileMode or urlResolver before starting the task.
     */
    private DownloadRequest request(String path, String fileName) {
        DownloadRequest request = new DownloadRequest();
        request.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        request.directory = tmp.getRoot().getPath();
        request.fileName = fileName;
        return request;
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** How many of this process's open file descriptors point at file. */
    private static long openHandles(File file) throws IOException {
        // Lists the Linux /proc/self/fd entries, each a symbolic link to what that descriptor has
        // open, so the count depends on procfs.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // This is a prefix match, so any path that begins with file's path also
                    // counts. A link that cannot be read counts as not matching.
                    return Files.readSymbolicLink(fd).toString().startsWith(file.getPath());
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void downloadsOverSeveralSegments() throws Exception {
        Recorder recorder = new Recorder();
        DownloadTask task = new DownloadTask(request("/file.bin", "file.bin"), recorder);

        assertTrue(task.start());
        runUntil(() -> recorder.events.contains("success"), 1000);

        assertArrayEquals(body, read(new File(tmp.getRoot(), "file.bin")));
        assertEquals("started", recorder.events.get(0));
        assertFalse(recorder.progress.isEmpty());
        assertEquals(body.length, task.getReceivedLength());
        // The second recorded request must ask for a later range, which shows the task split the
        // file instead of reading it as one stream.
        assertTrue("ranges: " + ranges, ranges.size() >= 2 && !ranges.get(1).startsWith("bytes=0-"));
        // After success the .cfg record is gone and no descriptor on it is left open.
        assertFalse(new File(tmp.getRoot(), "file.bin.cfg").exists());
        assertEquals(0, openHandles(new File(tmp.getRoot(), "file.bin.cfg")));
    }

    @Test
    public void resumesFromRecordAfterPause() throws Exception {
        Recorder recorder = new Recorder();
        DownloadRequest request = request("/file.bin", "file.bin");
        DownloadTask task = new DownloadTask(request, recorder);
        assertTrue(task.start());
        // Waits until more than 200000 bytes have arrived; the throttled server still has the rest
        // in flight when pause is called.
        runUntil(() -> task.getReceivedLength() > 200000, 100);
        assertTrue(task.pause());
        runUntil(() -> recorder.events.contains("pause"), 100);
        // The paused task leaves its .cfg record on disk for the next task to resume from.
        assertTrue(new File(tmp.getRoot(), "file.bin.cfg").exists());

        // Cleared so that only the resumed task's requests are checked below.
        ranges.clear();
        DownloadTask again = new DownloadTask(request, recorder);
        assertTrue(again.start());
        runUntil(() -> recorder.events.contains("success"), 100);

        assertArrayEquals(body, read(new File(tmp.getRoot(), "file.bin")));
        // No request of exactly "bytes=0-" means the resumed task did not fetch the file again
        // from the start.
        assertFalse("ranges: " + ranges, ranges.contains("bytes=0-"));
    }

    @Test
    public void serverWithoutRangeStillCompletes() throws Exception {
        honourRange = false;
        Recorder recorder = new Recorder();
        DownloadTask task = new DownloadTask(request("/file.bin", "plain.bin"), recorder);

        assertTrue(task.start());
        runUntil(() -> recorder.events.contains("success"), 100);

        assertArrayEquals(body, read(new File(tmp.getRoot(), "plain.bin")));
    }

    @Test
    public void renameModeLeavesExistingFile() throws Exception {
        File existing = new File(tmp.getRoot(), "app.apk");
        Files.write(existing.toPath(), "old".getBytes());
        DownloadRequest request = request("/file.bin", "app.apk");
        request.fileMode = DownloadRequest.FileMode.RENAME;
        Recorder recorder = new Recorder();

        assertTrue(new DownloadTask(request, recorder).start());
        runUntil(() -> recorder.events.contains("success"), 100);

        // RENAME mode writes the new name back into the request: the taken app.apk becomes
        // app(1).apk, and the old file keeps its three bytes.
        assertEquals("app(1).apk", request.fileName);
        assertArrayEquals(body, read(new File(tmp.getRoot(), "app(1).apk")));
        assertArrayEquals("old".getBytes(), read(existing));
    }

    @Test
    public void failuresEndInFailureCallback() throws Exception {
        Recorder notFound = new Recorder();
        DownloadTask missing = new DownloadTask(request("/missing", "missing.bin"), notFound);
        assertTrue(missing.start());
        runUntil(() -> notFound.events.contains("failed"), 100);
        // The server's 404 status comes back as the task's error code.
        assertEquals(404, missing.getErrorCode());

        int closedPort;
        // Binds a free port and closes it at once, so the URL below names a port with nothing
        // listening; the task is expected to report 811.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DownloadRequest refusedRequest = request("/file.bin", "refused.bin");
        refusedRequest.url = "http://127.0.0.1:" + closedPort + "/file.bin";
        Recorder refused = new Recorder();
        DownloadTask refusedTask = new DownloadTask(refusedRequest, refused);
        assertTrue(refusedTask.start());
        runUntil(() -> refused.events.contains("failed"), 100);
        assertEquals(811, refusedTask.getErrorCode());

        Files.write(new File(tmp.getRoot(), "taken.bin").toPath(), "old".getBytes());
        assertTrue(new File(tmp.getRoot(), "dir/inner").mkdirs());
        DownloadRequest unwritable = request("/file.bin", "taken.bin");
        unwritable.fileMode = DownloadRequest.FileMode.RENAME;
        // The resolver answers "dir" for any input, and a non-empty directory of that name already
        // sits in the folder next to the taken file; with RENAME mode, this setup is expected to
        // end in 701.
        unwritable.urlResolver = (dir, name) -> "dir";
        Recorder fileError = new Recorder();
        DownloadTask unwritableTask = new DownloadTask(unwritable, fileError);
        assertTrue(unwritableTask.start());
        runUntil(() -> fileError.events.contains("failed"), 100);
        assertEquals(701, unwritableTask.getErrorCode());

        DownloadRequest bad = request("/file.bin", "bad.bin");
        bad.url = "file:///etc/hosts";
        DownloadTask badTask = new DownloadTask(bad, new Recorder());
        // A file URL fails in start itself: it returns false, and 803 is already set when it
        // returns.
        assertFalse(badTask.start());
        assertEquals(803, badTask.getErrorCode());
    }

    @Test
    public void speedForgetsWindowsOlderThanSevenSeconds() {
        SpeedMeterImpl meter = new SpeedMeterImpl();
        meter.setListener(() -> { });
        // A 1,000,000-byte burst comes first, then nine advance(1000) steps each add 1000 bytes.
        // By the end the burst is more than seven steps back, so only the steady 1000 per step
        // counts and getSpeed returns 1000.
        meter.addBytes(1000000);
        for (int second = 0; second < 9; second++) {
            advance(1000);
            meter.addBytes(1000);
        }

        assertEquals(1000, meter.getSpeed());
    }

    /**
     * Turns each callback into a list entry that the tests poll with runUntil. Copy-on-write lists
     * let the test thread read while callbacks add.
     */
    static class Recorder implements DownloadTask.TaskListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Long> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onDownloadTaskStarted(DownloadTask task) {
            events.add("started");
        }

        @Override
        public void onDownloadTaskSuccess(DownloadTask task) {
            events.add("success");
        }

        @Override
        public void onDownloadTaskFailed(DownloadTask task) {
            events.add("failed");
        }

        @Override
        public void onDownloadTaskPause(DownloadTask task) {
            events.add("pause");
        }

        @Override
        public void onDownloadTaskSpeedChanged(DownloadTask task, int speed) {
            // Records the received length at each speed callback; downloadsOverSeveralSegments
            // only checks that at least one arrived.
            progress.add(task.getReceivedLength());
        }

        @Override
        public void onDownloadTaskRedirect(DownloadTask task, String redirectUrl) {
        }

        @Override
        public boolean onInterceptDownloadWorkerRetry(DownloadTask task, DownloadWorker worker, int errCode) {
            return false;
        }

        @Override
        public void onDownloadTaskResponse(DownloadTask task, boolean isPartial, int statusCode, HashMap<String, String> headers) {
        }

        @Override
        public void onTargetFileExist(DownloadRequest request) {
        }

        @Override
        public void onDownloadTaskUpdateSegmentType(DownloadTask task, int segmentType) {
        }

        @Override
        public void onDownloadTaskRetry(DownloadTask task, int retryCount) {
        }

        @Override
        public void onDownloadTaskResume(DownloadTask task) {
        }
    }
}
