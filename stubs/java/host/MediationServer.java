// Stand-in for the mediation config and price servers (the real ones are not available): JDK
// HttpServer on loopback that answers from the data file stubs/mediation.json.
package host;

import static host.LoopbackHttp.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The mediation servers on loopback (port 0). Paths:
 * GET /config?slot_key= the data's "global_config" and, in "slot_configs", the slot's config
 * (none for an unknown slot); "{server}" in the data becomes this server's URL.
 * GET /price?slot_key=&amp;adn_id= {"price": p}, p from the data's "prices" of that slot and network,
 * else 404.
 */
public final class MediationServer {
    private final HttpServer server;
    private final JSONObject data;
    private final AtomicInteger configRequests = new AtomicInteger();

    private MediationServer(File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad mediation data " + dataFile, e);
        }
        server = LoopbackHttp.start(this::handle);
    }

    /** Starts the server on the data file stubs/mediation.json (relative to the project folder). */
    public static MediationServer start() throws IOException {
        return new MediationServer(new File("stubs/mediation.json"));
    }

    public String url() {
        return LoopbackHttp.url(server);
    }

    /** The config URL setting for AdEngine.create. */
    public String configUrl() {
        return url() + "/config";
    }

    /** How many config requests came. */
    public int configRequests() {
        return configRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = LoopbackHttp.params(uri.getQuery());
        String slot = params.getOrDefault("slot_key", "");
        String answer = null;
        try {
            if (uri.getPath().equals("/config")) {
                configRequests.incrementAndGet();
                JSONArray slots = new JSONArray();
                JSONArray all = data.getJSONArray("slot_configs");
                for (int i = 0; i < all.length(); i++) {
                    if (slot.equals(all.getJSONObject(i).optString("slot_key"))) {
                        slots.put(all.getJSONObject(i));
                    }
                }
                answer = new JSONObject().put("global_config", data.getJSONObject("global_config"))
                        .put("slot_configs", slots).toString().replace("{server}", url());
            } else if (uri.getPath().equals("/price")) {
                JSONObject prices = data.getJSONObject("prices").optJSONObject(slot);
                String adnId = params.getOrDefault("adn_id", "");
                if (prices != null && prices.has(adnId)) {
                    answer = new JSONObject().put("price", prices.getDouble(adnId)).toString();
                }
            }
        } catch (JSONException e) {
            answer = null;
        }
        send(exchange, answer != null ? 200 : 404, "application/json",
                answer != null ? answer.getBytes(StandardCharsets.UTF_8) : new byte[0]);
        exchange.close();
    }
}
