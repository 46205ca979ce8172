// Stand-in for the SSP ad server (the real one is not available): JDK HttpServer on loopback that
// answers ad requests from the data file stubs/ads.json, serves the creatives and records hits.
package host;

import static host.LoopbackHttp.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The ad server on loopback (port 0). Paths:
 * GET /ad?type=&amp;slot= the ads of the data file's slot when its "type" matches, else {"ads":[]}, with the
 * slot's "impressionType" or the file's;
 * "{server}" in the data becomes this server's URL.
 * GET /creative/NAME.png?w=&amp;h=&amp;color=rrggbb a solid PNG; /creative/NAME.mp4 a minimal MP4 header.
 * GET /track/... answers "ok" (/track/st... answers {"code":"A00000"}, /track/error 500,
 * /track/slow after 2 s); /landing/..., /apk/... a page and bytes; POST /stats takes statistics.
 * Every request is recorded as "path?query" (with the body for POST) in hits().
 */
public final class AdServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    private AdServer(File dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad ad data " + dataFile, e);
        }
        server = LoopbackHttp.start(this::handle);
    }

    /** Starts the server on the data file stubs/ads.json (relative to the project folder). */
    public static AdServer start() throws IOException {
        return new AdServer(new File("stubs/ads.json"));
    }

    /** Base URL for QyClient.init. */
    public String url() {
        return LoopbackHttp.url(server);
    }

    /** The recorded requests whose path starts with prefix, in arrival order. */
    public List<String> hits(String prefix) {
        return LoopbackHttp.hits(hits, prefix);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = uri.getRawQuery();
        String body = LoopbackHttp.read(exchange.getRequestBody());
        hits.add(path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = LoopbackHttp.params(uri.getQuery());
        try {
            if (path.equals("/ad")) {
                send(exchange, 200, "application/json", answer(params.get("type"), params.get("slot")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/creative/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(params));
            } else if (path.startsWith("/creative/") && path.endsWith(".mp4")) {
                send(exchange, 200, "video/mp4", mp4());
            } else if (path.equals("/track/error")) {
                send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/track/")) {
                if (path.equals("/track/slow")) {
                    Thread.sleep(2000);
                }
                String text = path.startsWith("/track/st") ? "{\"code\":\"A00000\"}" : "ok";
                send(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/landing/")) {
                send(exchange, 200, "text/html", ("<html><body><h1>Ad " + path.substring(9) + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", new byte[4096]);
            } else if (path.equals("/stats")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", new byte[0]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a tracking request that timed out)
        } finally {
            exchange.close();
        }
    }

    private String answer(String type, String slot) throws JSONException {
        JSONObject slots = data.optJSONObject("slots");
        JSONObject entry = slots != null && slot != null ? slots.optJSONObject(slot) : null;
        JSONObject answer = new JSONObject();
        answer.put("impressionType", entry != null ? entry.optInt("impressionType", data.optInt("impressionType"))
                : data.optInt("impressionType"));
        if (entry == null || !entry.optString("type").equals(type)) {
            answer.put("ads", new JSONArray());
            return answer.toString();
        }
        answer.put("ads", entry.optJSONArray("ads"));
        return answer.toString().replace("{server}", url());
    }

    private static byte[] png(Map<String, String> params) throws IOException {
        int width = Integer.parseInt(params.getOrDefault("w", "640"));
        int height = Integer.parseInt(params.getOrDefault("h", "360"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(params.getOrDefault("color", "3f51b5"), 16)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An "ftyp" box alone: enough for a player stand-in, not for a real decoder. */
    private static byte[] mp4() {
        byte[] box = new byte[24];
        box[3] = 24;
        System.arraycopy("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, box, 4, 8);
        box[14] = 2;
        System.arraycopy("isommp41".getBytes(StandardCharsets.US_ASCII), 0, box, 16, 8);
        return box;
    }
}
