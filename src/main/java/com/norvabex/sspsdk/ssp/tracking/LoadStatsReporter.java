/*
 * Queues statistics entries as JSON objects in one pending array and sends them as a single POST
 * body {"stats":[...]} on flush. Each entry has a "kind": "load", a TrackingReportType name or
 * "reward". Every kind except reward also carries the ad's id. add and flush's swap both hold this
 * instance's lock, so an entry added while a batch is being sent goes into the next batch.
 */
package com.norvabex.sspsdk.ssp.tracking;

import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.net.HttpClient;
import com.norvabex.sspsdk.net.HttpRequest;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the SDK's statistics: union load results, tracking outcomes per kind and rewards. They
 * are collected here and sent to the ad server ({server}/stats, JSON) on flush.
 */
public final class LoadStatsReporter {
    private static final LoadStatsReporter INSTANCE = new LoadStatsReporter();

    /**
     * flush replaces this array rather than clearing it, and every access happens under this
     * instance's lock.
     */
    private JSONArray pending = new JSONArray();

    private LoadStatsReporter() {
    }

    public static LoadStatsReporter getInstance() {
        return INSTANCE;
    }

    public static LoadStatsReporter instance() {
        return INSTANCE;
    }

    /** A union network's load of the ad: its time (ms) and result. */
    public void reportLoad(AdData ad, long duration, String message, int code, boolean success) {
        // Each put returns the same Entry, so the fields chain onto one JSON object before it is
        // queued.
        add(entry("load", ad).put("duration", duration).put("msg", message).put("code", code).put("success", success));
    }

    public void report(AdData ad, long duration, String message, int code, boolean success) {
        reportLoad(ad, duration, message, code, success);
    }

    public void reportLoadResult(AdData ad, long duration, String message, int code, boolean success) {
        reportLoad(ad, duration, message, code, success);
    }

    public void reportTracking(TrackingReportType type, AdData ad, Map<ExtraKey, Object> extras) {
        // Extras become a JSON object keyed by ExtraKey names, with each value stored as its
        // String.valueOf text, so a null value becomes the text null.
        add(entry(type.name(), ad).put("extras", new JSONObject(toStringKeys(extras))));
    }

    public void reportCustom(TrackingReportType type, AdData ad, Map<String, String> params) {
        add(entry(type.name(), ad).put("extras", new JSONObject(params)));
    }

    public void reportReward() {
        add(new Entry("reward"));
    }

    /** Sends the collected statistics to the ad server. */
    public void flush() {
        JSONArray stats;
        synchronized (this) {
            // The batch is swapped under the lock and sent outside it, so a slow enqueue never
            // holds up add.
            stats = pending;
            pending = new JSONArray();
        }
        String server = QyClient.getServerUrl();
        // When nothing is queued or no server is set, the swapped batch is simply discarded and
        // not queued again.
        if (stats.length() == 0 || StringUtils.isEmpty(server)) {
            return;
        }
        // The body is built as text around the array's JSON string form.
        String body = "{\"stats\":" + stats + "}";
        HttpClient.getInstance().enqueue(new HttpRequest.Builder().method("POST").url(server + "/stats")
                .body(body).build());
    }

    private synchronized void add(Entry entry) {
        pending.put(entry.json);
    }

    private static Entry entry(String kind, AdData ad) {
        // The ad must be non-null, because its id is read here.
        return new Entry(kind).put("adId", ad.getAdId());
    }

    private static Map<String, Object> toStringKeys(Map<ExtraKey, Object> extras) {
        Map<String, Object> map = new HashMap<>();
        if (extras != null) {
            for (Map.Entry<ExtraKey, Object> e : extras.entrySet()) {
                // The enum constant name becomes the key, so renaming an ExtraKey constant changes
                // the reported JSON.
                map.put(e.getKey().name(), String.valueOf(e.getValue()));
            }
        }
        return map;
    }

    private static final class Entry {
        final JSONObject json = new JSONObject();

        Entry(String kind) {
            put("kind", kind);
        }

        Entry put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
                // keys are never null
            }
            return this;
        }
    }
}
