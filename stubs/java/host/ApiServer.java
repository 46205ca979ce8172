// Stand-in for the app's API server (the real one is not available): JDK HttpServer on loopback
// that computes its answers from the requests: sign-in tokens, the caller's city, events, reward reports,
// tracking, the H5 pages and the app packages the game has the app download.
package host;

import static host.LoopbackHttp.read;
import static host.LoopbackHttp.send;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths, answers {"code":0,"msg":"","data":...} unless said otherwise:
 * POST /api/login {"code"} the token for WeChat's authorisation code (code 400 without one), data {"token"};
 * GET /api/city the city of the caller's address from CITIES (code 404 for an unknown address);
 * POST /api/event {"name","value"} counts the name (code 400 without one), data {"name","count"};
 * POST /api/reward the watched video's report: 10 coins a second of "num" (code 400 without it);
 * POST /api/track {"type",...} counts the type, data {"type","count"};
 * GET /h5/NAME.html the app's asset copy of the page, else a generated page naming it;
 * GET /apk/NAME.apk 64 KB of bytes made from NAME (a stand-in package is named after its package).
 * Every request is recorded as "METHOD path body" in hits().
 */
public final class ApiServer {
    private static final Map<String, String> CITIES = new LinkedHashMap<>();

    static {
        CITIES.put("127.", "杭州");
        CITIES.put("192.168.", "上海");
    }

    private final HttpServer server;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private ApiServer() throws IOException {
        server = LoopbackHttp.start(this::handle);
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public String root() {
        return LoopbackHttp.url(server);
    }

    /** For the setting bpdzz.api.url. */
    public String url() {
        return root() + "/api/";
    }

    /** For the setting bpdzz.h5.url. */
    public String h5Url() {
        return root() + "/h5/";
    }

    /** The recorded requests that start with prefix ("POST /api/track", ...), in arrival order. */
    public List<String> hits(String prefix) {
        return LoopbackHttp.hits(hits, prefix);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        hits.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.equals("/api/login")) {
                String code = JSON.parseObject(body).getString("code");
                answer(exchange, code == null ? 400 : 0, "no code", new JSONObject().fluentPut("token",
                        code == null ? null : UUID.nameUUIDFromBytes(("token " + code).getBytes(StandardCharsets.UTF_8)).toString()));
            } else if (path.equals("/api/city")) {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                String city = CITIES.entrySet().stream().filter(e -> address.startsWith(e.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElse(null);
                answer(exchange, city == null ? 404 : 0, "unknown address " + address, new JSONObject().fluentPut("city", city));
            } else if (path.equals("/api/event")) {
                String name = JSON.parseObject(body).getString("name");
                answer(exchange, name == null ? 400 : 0, "no event name",
                        new JSONObject().fluentPut("name", name).fluentPut("count", count("event " + name)));
            } else if (path.equals("/api/reward")) {
                Integer seconds = JSON.parseObject(body).getInteger("num");
                answer(exchange, seconds == null ? 400 : 0, "no play time",
                        new JSONObject().fluentPut("coin", seconds == null ? 0 : seconds * 10));
            } else if (path.equals("/api/track")) {
                String type = JSON.parseObject(body).getString("type");
                answer(exchange, 0, "", new JSONObject().fluentPut("type", type).fluentPut("count", count("track " + type)));
            } else if (path.startsWith("/h5/")) {
                String name = path.substring(4);
                File asset = new File("src/main/assets", name);
                send(exchange, 200, "text/html; charset=utf-8", asset.isFile() ? Files.readAllBytes(asset.toPath())
                        : ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/")) {
                byte[] apk = new byte[64 * 1024];
                new Random(path.hashCode()).nextBytes(apk);
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private int count(String key) {
        return counts.merge(key, 1, Integer::sum);
    }

    private static void answer(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException {
        JSONObject answer = new JSONObject().fluentPut("code", code).fluentPut("msg", code == 0 ? "" : msg);
        if (code == 0) {
            answer.put("data", data);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
