package com.norvabex.sspsdk.ssp.model;

import com.norvabex.sspsdk.constant.ClickType;
import com.norvabex.sspsdk.ssp.tracking.TrackingEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One ad of the ad server's answer, read from its JSON object; also keeps the ad's display state.
 * <p>
 * The creative fields ("title", "apkName", "appIcon", "appName", "background", "needAdBadge") are
 * in "creative"; "tracking" maps each tracking event's label to its kinds ("cupidTracking",
 * "thirdParty", "adxTracking", "qilinTracking") and their URL lists, and may hold "checkInfo".
 */
public final class AdData {
    private final JSONObject json;
    /**
     * Display state is set by AdEventReporter and may be read on other threads, hence volatile.
     */
    private volatile boolean reported;
    private volatile boolean videoStarted;
    /** TrackingEvent values of the play-progress events already sent. */
    private volatile int progressSent;

    public AdData(JSONObject json) {
        this.json = json;
    }

    public int getAdId() {
        // optInt gives 0 when "adId" is missing or not a number, so all such ads share the
        // identifier "ad_0".
        return json.optInt("adId");
    }

    public String getIdentifier() {
        return "ad_" + getAdId();
    }

    public String getImpressionId() {
        return json.optString("impressionId");
    }

    public String getCodeId() {
        return json.optString("codeId");
    }

    public String getToken() {
        return json.optString("token");
    }

    /** Union ads are filled by a closed ad network (adnType) with the ad server's code id. */
    public boolean isUnionAd() {
        return json.optBoolean("union");
    }

    public String getAdnType() {
        return json.optString("adnType");
    }

    public String getAppId() {
        return json.optString("appId");
    }

    /** "image", "video" or "html". */
    public String getRenderType() {
        // "image" is used only when the key is missing.
        return json.optString("renderType", "image");
    }

    public boolean isVideo() {
        return "video".equals(getRenderType());
    }

    public String getTemplateType() {
        return json.optString("templateType");
    }

    /** The creative's own URL: the video for video ads, else the image. */
    public String getUrl() {
        // "html" ads also return the image URL here.
        return isVideo() ? getVideoUrl() : getImageUrl();
    }

    public String getImageUrl() {
        return json.optString("imageUrl");
    }

    public String getVideoUrl() {
        return json.optString("videoUrl");
    }

    public String getBackupVideoUrl() {
        // Only a missing key falls back to videoUrl; a present empty value is returned as "".
        return json.optString("backupVideoUrl", getVideoUrl());
    }

    public String getIconUrl() {
        return json.optString("iconUrl");
    }

    public ClickType getClickType() {
        return ClickType.of(json.optString("clickType"));
    }

    /** The landing page, or the APK for download ads. */
    public String getClickThroughUrl() {
        return json.optString("clickThroughUrl");
    }

    public String getDeeplink() {
        return json.optString("deeplink");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public boolean isExternalClickMode() {
        return json.optBoolean("externalClick");
    }

    public String getButtonText() {
        return json.optString("buttonText");
    }

    public String getButtonTitle() {
        return getButtonText();
    }

    public String getAdvertiser() {
        return json.optString("advertiser");
    }

    public String getAdvertiserName() {
        return getAdvertiser();
    }

    public String getAdSourceName() {
        // This returns null, not "", when the key is absent, unlike the other string getters.
        return json.has("adSource") ? json.optString("adSource") : null;
    }

    /** Text before the word for "ad" on the badge. */
    public String getBadgeText() {
        return json.optString("badgeText");
    }

    public String getBadgePrefix() {
        return getBadgeText();
    }

    public JSONObject getCreativeJson() {
        JSONObject creative = json.optJSONObject("creative");
        // Never null. When "creative" is missing, a new empty object is returned, so anything put
        // into it is not kept.
        return creative != null ? creative : new JSONObject();
    }

    public JSONObject getCreativeObject() {
        return getCreativeJson();
    }

    /**
     * This returns the creative object, not "extra"; the "extra" object is read by getExtra.
     */
    public JSONObject getExtraJson() {
        return getCreativeJson();
    }

    /**
     * A new map on each call, with every value turned into a string by optString.
     */
    public Map<String, String> getExtra() {
        Map<String, String> extra = new HashMap<>();
        JSONObject object = json.optJSONObject("extra");
        if (object != null) {
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                extra.put(key, object.optString(key));
            }
        }
        return extra;
    }

    public Map<String, String> getAdExtra() {
        return getExtra();
    }

    /** Video length in milliseconds. */
    public int getDuration() {
        // 0 when missing; reportPlayProgress then sends no progress events.
        return json.optInt("duration");
    }

    public int getRewardSeconds() {
        return json.optInt("rewardSeconds");
    }

    /** Milliseconds after which a rewarded video may be closed. */
    public int getCloseableTime() {
        // A missing key gives Integer.MAX_VALUE, so the video never becomes closeable by time.
        return json.optInt("closeableTime", Integer.MAX_VALUE);
    }

    public String getCountDownText() {
        return json.optString("countDownText");
    }

    public String getRewardedText() {
        return json.optString("rewardedText");
    }

    public String getExitInfo() {
        return json.optString("exitInfo");
    }

    public int getIncentiveTaskType() {
        return json.optInt("incentiveTaskType");
    }

    public int getIncentiveTaskAdvanceMs() {
        return json.optInt("incentiveTaskAdvanceMs");
    }

    public int getClosedLoop() {
        return json.optInt("closedLoop");
    }

    public int getRewardVerifyDelay() {
        return json.optInt("rewardVerifyDelay");
    }

    public String getSeed() {
        // Defaults to the ad id as text, e.g. "42" for adId 42.
        return json.optString("seed", String.valueOf(getAdId()));
    }

    public int getLoadMoreSize() {
        return json.optInt("loadMoreSize");
    }

    /** Connect timeouts of the tracking requests, one attempt each. */
    public int[] getTimeouts() {
        // A missing or empty array gives a single attempt of 10000 ms.
        return ints("timeouts", 10000);
    }

    /** Timeouts of the video load attempts, one attempt each. */
    public int[] getRetryTimeouts() {
        return ints("retryTimeouts", 12000);
    }

    /**
     * Returns null, not an empty list, when "tracking", the event's label or the kind is missing;
     * an empty array gives an empty list.
     */
    public List<String> getTrackingUrls(String kind, TrackingEvent event) {
        JSONObject tracking = json.optJSONObject("tracking");
        JSONObject eventObject = tracking != null ? tracking.optJSONObject(event.getLabel()) : null;
        JSONArray array = eventObject != null ? eventObject.optJSONArray(kind) : null;
        if (array == null) {
            return null;
        }
        List<String> urls = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    public Object getCheckInfo(TrackingEvent event) {
        JSONObject tracking = json.optJSONObject("tracking");
        JSONObject eventObject = tracking != null ? tracking.optJSONObject(event.getLabel()) : null;
        return eventObject != null ? eventObject.opt("checkInfo") : null;
    }

    public ThirdPartyTracking getThirdPartyTracking() {
        JSONObject object = json.optJSONObject("thirdPartyTracking");
        return object != null ? new ThirdPartyTracking(object) : null;
    }

    public void setPosition(int position) {
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    public void setAutoDownloadInLandingPage(boolean autoDownloadInLandingPage) {
    }

    /** Marks a play-progress event as sent; false if it was sent before. */
    public synchronized boolean markProgressSent(TrackingEvent event) {
        // Each TrackingEvent value must be its own bit; two events sharing a bit would block each
        // other.
        if ((progressSent & event.getValue()) != 0) {
            return false;
        }
        progressSent |= event.getValue();
        return true;
    }

    /**
     * Non-numeric entries take the fallback: ["3000", "x"] with 12000 gives {3000, 12000}, and []
     * gives {12000}.
     */
    private int[] ints(String key, int fallback) {
        JSONArray array = json.optJSONArray(key);
        if (array == null || array.length() == 0) {
            return new int[]{fallback};
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i, fallback);
        }
        return values;
    }
}
