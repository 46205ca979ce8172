/*
 * Sends ad monitoring URLs as GET requests through the shared HttpClient and turns each outcome
 * into a stats report. On the AdData path, sendTrackings or sendImpressionTrackings call
 * sendTracking, which asks the ad for one event's URLs on one channel key (cupidTracking,
 * qilinTracking, thirdParty, adxTracking). It attaches a callback that sorts each result per
 * channel into success, body-level failure, timeout or HTTP error for LoadStatsReporter, and
 * writes FeedbackReporter records for closed-loop ads. The static sendTrackingUrls path reads the
 * URLs from a raw JSON string instead, fills any __CUPID_ETI__ placeholder through
 * fillEtiPlaceholder, and sends them with no callback.
 */
package com.norvabex.sspsdk.ssp.tracking;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.net.HttpCallback;
import com.norvabex.sspsdk.net.HttpClient;
import com.norvabex.sspsdk.net.HttpRequest;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.feedback.FeedbackReporter;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.model.ThirdPartyTracking;
import com.norvabex.sspsdk.ssp.model.TrackingUrlBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告上报事件管理器，上报对应监测地址。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TrackingManager {

    /**
     * Extracts the "code" field of a response body for the reward-state report: null input gives
     * the string "null", unparseable text gives "jsonError", and an object without "code" gives an
     * empty string from optString; for example {"code":"A00000"} yields "A00000".
     */
    static String parseCode(String str) {
        if (str == null) {
            return "null";
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            return jsonObject.optString("code");
        } catch (Exception e) {
            return "jsonError";
        }
    }

    /**
     * 单例模式，唯一的TrackingManager实例对象
     */
    private static volatile TrackingManager instance;

    /**
     * Double-checked lazy singleton: the volatile field lets the fast path return without locking,
     * and the second null check inside the lock stops two racing threads from each creating an
     * instance. The lock object is LoadStatsReporter's class, so creation is serialized with any
     * other code synchronizing on that class.
     */
    public static TrackingManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LoadStatsReporter.class) {
            if (instance == null) {
                instance = new TrackingManager();
            }
        }
        return instance;
    }

    /**
     * 发送监测地址
     *
     * @param event 广告上报事件类型
     * @param ad    广告 AdData 实例，提供对应监测地址
     */
    final void sendTrackings(@NonNull final TrackingEvent event,
                             @NonNull final AdData ad) {
        // The channels are sent in a fixed order inside one try block, so an exception while
        // handling one channel skips every channel after it and is only logged.
        try {
            sendTracking(event, ad, "cupidTracking");

            sendTracking(event, ad, "qilinTracking");

            sendTracking(event, ad, "thirdParty");

            sendTracking(event, ad, "adxTracking");
        } catch (Exception e) {
            SspLog.log("ssp_tracking", "sendTrackings: ", e);
        }
    }

    /**
     * 曝光上报只发送形如：cupidTracking 的广告上报。
     */
    public final void sendImpressionTrackings(@NonNull final AdResponse ad) {
        // Impressions go out only on the cupidTracking channel here; a null ad list or an
        // impression type of 1 sends nothing.
        final List<AdData> list = ad.getAds();
        if (list != null) {
            if (ad.getImpressionType() != 1) {
                for (AdData value : list) {
                    sendTracking(TrackingEvent.TRACKING_IMPRESSION, value, "cupidTracking");
                }
            }
        }
    }

    /**
     * 直接发送 tracking 地址，不依赖 AdData
     *
     * @param event   广告上报事件类型
     * @param items   含各事件监测地址的 JSON 字符串
     * @param extras  上报扩展信息
     */
    static void sendTrackingUrls(TrackingEvent event, String items, Map<ExtraKey, Object> extras) {
        // Expected shape: a top-level object keyed by event label, each mapping channel keys to
        // arrays of URLs, with an optional sibling "extraJson" object, e.g.
        // {"impression":{"cupidTracking":["..."]},"extraJson":{...}}. Empty input, invalid JSON or
        // a missing event block end the call with nothing sent.
        if (StringUtils.isEmpty(items)) {
            return;
        }
        JSONObject adItems;
        JSONObject eventObject;
        try {
            adItems = new JSONObject(items);
            eventObject = adItems.optJSONObject(event.getLabel());
        } catch (Exception e) {
            return;
        }
        if (eventObject == null) {
            return;
        }

        Iterator<String> iterator = eventObject.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            // A channel whose value is not an array is skipped, and the loop moves on to the next
            // channel key.
            JSONArray array = eventObject.optJSONArray(key);
            if (array == null) {
                continue;
            }
            int arrayLen = array.length();
            for (int i = 0; i < arrayLen; i++) {
                String original = array.optString(i);
                //ETI 占位符的处理
                if (original.contains("__CUPID_ETI__")) {
                    // The caller's extras map is modified: extraJson is stored under
                    // KEY_EXTRA_TUNNEL_ETI so that fillEtiPlaceholder merges its fields. If extras
                    // is null or filling throws, the exception is swallowed and the URL is sent
                    // with the placeholder unreplaced.
                    try {
                        final JSONObject eti = adItems.optJSONObject("extraJson");
                        if (eti != null) {
                            extras.put(ExtraKey.KEY_EXTRA_TUNNEL_ETI, eti);
                        }
                        original = fillEtiPlaceholder(original, extras);
                    } catch (Exception e) {
                        // 占位符填充失败时按原地址上报
                    }
                }

                String url;
                // The channel key picks the URL builder; any key other than cupidTracking or
                // adxTracking, including qilinTracking or unknown keys, goes through the
                // third-party builder.
                if ("cupidTracking".equals(key)) {
                    url = TrackingUrlBuilder.buildCupidUrl(original);
                } else if ("adxTracking".equals(key)) {
                    url = TrackingUrlBuilder.buildAdxUrl(original);
                } else {
                    url = TrackingUrlBuilder.buildThirdPartyUrl(original);
                }
                // These requests carry no callback and a fixed 10 s timeout, so unlike
                // sendTracking no outcome reaches LoadStatsReporter.
                final HttpRequest httpRequest = new HttpRequest.Builder().method("GET")
                        .timeouts(new int[]{10 * 1000}) //tracking 连接默认超时 10s
                        .url(url)
                        .build();
                HttpClient.getInstance().enqueue(httpRequest);
            }
        }
    }

    /**
     * 发送一条监测地址
     *
     * @param event  广告上报事件类型
     * @param adData 广告 AdData 实例，提供对应监测地址
     * @param url    监测地址类型
     */
    private void sendTracking(final TrackingEvent event, final AdData adData, final String url) {
        // The url parameter is a channel key, not an address. AdData returns that channel's
        // addresses for the event, and a null list sends nothing. Each address gets its own
        // request, callback and the ad's own timeouts.
        List<String> list = adData.getTrackingUrls(url, event);
        if (list != null) {
            for (final String u : list) {
                final HttpRequest httpRequest = new HttpRequest.Builder()
                        .method("GET")
                        .url(u)
                        .timeouts(adData.getTimeouts())
                        .callback(new HttpCallback() {
                            @Override
                            public final void onSuccess(String response, Stats stats) {
                                // Only cupidTracking, thirdParty and adxTracking have reporting
                                // branches; a qilinTracking response is received and ignored.
                                final Map<ExtraKey, Object> extras = new HashMap<>(4);
                                extras.put(ExtraKey.KEY_TRACKING_URL, u);
                                extras.put(ExtraKey.KEY_REQUEST_COUNT, stats.requestCount);
                                extras.put(ExtraKey.KEY_REQUEST_DURATION, stats.duration);
                                if ("cupidTracking".equals(url)) {
                                    // Reaching onSuccess is not enough for cupid: the body must
                                    // contain "ok" in any letter case, otherwise it is reported as
                                    // a parameter error.
                                    if (response.toLowerCase().contains("ok")) {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.TRACKING_SUCCESS, adData, extras);
                                    } else {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.TRACKING_PARAM_ERROR, adData, extras);
                                    }
                                } else if ("thirdParty".equals(url)) {
                                    //httpcode 200, qxt 需要通过返回值判断是否上报成功
                                    final ThirdPartyTracking thirdPartyTracking = adData.getThirdPartyTracking();
                                    boolean isQixiuTachieTracking = thirdPartyTracking != null
                                            && thirdPartyTracking.isQxtUrl(u);
                                    // A URL already recognized as qxt is never also treated as a
                                    // reward-state URL, so the qxt check takes priority.
                                    boolean isStTrackingUrl = !isQixiuTachieTracking && thirdPartyTracking != null
                                            && thirdPartyTracking.isStRewardUrl(u);
                                    if (adData.getClosedLoop() == 1) { //闭环
                                        FeedbackReporter.getInstance().record(adData.getAdId(), "sent success", u);
                                    }
                                    if (isStTrackingUrl) {
                                        final Map<String, String> params = new HashMap<>();
                                        // Reward-state result: body code A00000 gives s:1,
                                        // anything else gives s:0 plus the code and the
                                        // URL-encoded body. With play_status=2 in the URL the
                                        // success value is "type:fe_awd;s:1;tt:2"; a missing
                                        // play_status gives "tt:null".
                                        String errCode = parseCode(response);
                                        Uri uri = Uri.parse(u);
                                        if ("A00000".equals(errCode)) { //上报成功
                                            params.put("extCustom", "type:" + "fe_awd" + ";s:" + 1 + ";tt:" + uri.getQueryParameter("play_status"));
                                        } else {
                                            params.put("extCustom", "type:" + "fe_awd" + ";s:" + 0 + ";tt:" + uri.getQueryParameter("play_status"));
                                            params.put("errMsg", "errCode:" + errCode + ";errMsg:" + ParamUtils.urlEncode(response));
                                        }
                                        LoadStatsReporter.getInstance().reportCustom(TrackingReportType.ST_SEND_REWARD_STATE, adData, params);
                                        // Returning here keeps reward-state URLs out of the
                                        // generic third-party success report below.
                                        return;
                                    }
                                    if (isQixiuTachieTracking) {
                                        //判断qxt返回是否成功
                                        if (!response.toLowerCase().contains("ok")) {
                                            LoadStatsReporter.getInstance().reportTracking(TrackingReportType.QXT_TRACKING_PARAM_ERROR, adData, extras);
                                            return;
                                        }
                                    }
                                    // Reached both for qxt URLs whose body contains "ok" and for
                                    // every other third-party URL, whose body is never inspected;
                                    // both count as QXT_TRACKING_SUCCESS.
                                    LoadStatsReporter.getInstance().reportTracking(TrackingReportType.QXT_TRACKING_SUCCESS, adData, extras);
                                } else if ("adxTracking".equals(url)) {
                                    //adx 监测地址
                                    if (response.toLowerCase().contains("ok")) {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.ADX_TRACKING_SUCCESS, adData, extras);
                                    } else {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.ADX_TRACKING_PARAM_ERROR, adData, extras);
                                    }
                                }
                            }

                            @Override
                            public final void onError(int errorCode, Stats stats) {
                                Map<ExtraKey, Object> extras = new HashMap<>(4);
                                extras.put(ExtraKey.KEY_REQUEST_COUNT, stats.requestCount);
                                extras.put(ExtraKey.KEY_REQUEST_DURATION, stats.duration);
                                extras.put(ExtraKey.KEY_TRACKING_URL, u);
                                // Each channel splits failures into timeout versus any other error
                                // code, using the same report families as onSuccess; qilinTracking
                                // again has no branch.
                                if ("cupidTracking".equals(url)) {
                                    if (errorCode == HttpCallback.ERROR_TIMEOUT) {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.TRACKING_TIMEOUT, adData, extras);
                                    } else {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.TRACKING_HTTP_ERROR, adData, extras);
                                    }
                                } else if ("thirdParty".equals(url)) {
                                    //校验是否是激励状态监测地址
                                    final ThirdPartyTracking thirdPartyTracking = adData.getThirdPartyTracking();
                                    boolean isStTrackingUrl = thirdPartyTracking != null && thirdPartyTracking.isStRewardUrl(u);

                                    if (adData.getClosedLoop() == 1) { //闭环
                                        FeedbackReporter.getInstance().record(adData.getAdId(), "sent error", errorCode, u);
                                    }
                                    // A failed reward-state request always reports s:0 with the
                                    // HTTP error code, then returns so that it is not also counted
                                    // as a qxt failure.
                                    if (isStTrackingUrl) {
                                        final Map<String, String> params = new HashMap<>();
                                        Uri uri = Uri.parse(u);
                                        params.put("extCustom", "type:" + "fe_awd" + ";s:" + 0 + ";tt:" + uri.getQueryParameter("play_status"));
                                        params.put("errMsg", "errCode:" + errorCode);
                                        //上报奖励失败
                                        LoadStatsReporter.getInstance().reportCustom(TrackingReportType.ST_SEND_REWARD_STATE, adData, params);
                                        return;
                                    }

                                    if (errorCode == HttpCallback.ERROR_TIMEOUT) {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.QXT_TRACKING_TIMEOUT, adData, extras);
                                    } else {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.QXT_TRACKING_HTTP_ERROR, adData, extras);
                                    }
                                } else if ("adxTracking".equals(url)) {
                                    //adx 监测地址
                                    if (errorCode == HttpCallback.ERROR_TIMEOUT) {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.ADX_TRACKING_TIMEOUT, adData, extras);
                                    } else {
                                        LoadStatsReporter.getInstance().reportTracking(TrackingReportType.ADX_TRACKING_HTTP_ERROR, adData, extras);
                                    }
                                }
                            }
                        })
                        .build();
                // For closed-loop ads the attempt is recorded before the request is enqueued,
                // alongside the "sent success" or "sent error" records that the callback writes.
                if (adData.getClosedLoop() == 1) {
                    FeedbackReporter.getInstance().record(adData.getAdId(), "request", u);
                }
                HttpClient.getInstance().enqueue(httpRequest);
            }
        }
    }

    /**
     * 填充 tracking 地址中的 "__CUPID_ETI__" 占位符。
     *
     * @param url    监测地址url，可能含 "__CUPID_ETI__" 字符从而需要进行特殊处理
     * @param extras tracking信息，本方法中主要获取 KEY_EXTRA_TUNNEL_ETI 字段信息，无则可以为null
     * @return 替换占位符后的监测地址
     */
    @NonNull
    private static String fillEtiPlaceholder(String url, Map<ExtraKey, Object> extras) {
        //公共参数
        final Map<String, Object> params = new HashMap<>(2);
        // Fixed device fields go in first, then the extras-derived fields (put even when their
        // value is null), then every extraJson field as a string, so an extraJson key that repeats
        // an earlier name overwrites it. HashMap order is unspecified, so the order of pairs in
        // the joined string is not fixed.
        params.put("cks", "__CUPID_BCUM__");
        params.put("otp", DeviceInfo.getInstance().getOtp());
        params.put("hmv", DeviceInfo.getInstance().getHmv());
        params.put("hmpm", DeviceInfo.getInstance().getHmpm());
        if (extras != null) {
            params.put("rak", extras.get(ExtraKey.KEY_REAL_APK_NAME));
            params.put("dw", extras.get(ExtraKey.KEY_DOWNLOAD_TYPE));
            params.put("lcas", extras.get(ExtraKey.KEY_INSTALL_EVENT_TYPE));

            JSONObject jsonObject = (JSONObject) extras.get(ExtraKey.KEY_EXTRA_TUNNEL_ETI);
            //extraJson 中的扩展字段
            if (jsonObject != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, jsonObject.optString(key, ""));
                }
            }
        }

        // The pairs are joined using ";" and ":" as separators, URL-encoded and substituted for
        // the first __CUPID_ETI__ only; the placeholder has no regex metacharacters, so
        // replaceFirst matches it literally.
        return url.replaceFirst("__CUPID_ETI__", ParamUtils.urlEncode(ParamUtils.join(
                params,
                ";",
                ":",
                true)));
    }

}
