/*
 * Builds a GET URL from the configured server, the slot's code id, the ad type and device values,
 * then enqueues it on the shared HttpClient. A parsed answer first updates the SDK switch if the
 * answer sets it, then sends impression trackings, and only then reaches the callback's onSuccess.
 * A missing server or a transport failure reports 3, and an unparsable body reports 2. The Builder
 * only collects values, so nothing is sent until execute runs.
 */
package com.norvabex.sspsdk.ssp.provider;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.net.HttpCallback;
import com.norvabex.sspsdk.net.HttpClient;
import com.norvabex.sspsdk.net.HttpRequest;
import com.norvabex.sspsdk.ssp.SdkSwitch;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.tracking.TrackingManager;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.StringUtils;

/**
 * The request to the ad server for the ads of one type for one slot:
 * GET {server}/ad?type=..&slot=..&realtime=0|1&os=..&osv=..&model=..
 * Errors: 3 no server or no answer, 2 an answer that is not an ad response.
 */
public final class AdRequest {
    /**
     * This one shared array is passed to every request this class enqueues.
     */
    private static final int[] TIMEOUTS = {5000, 5000};

    private final QyAdSlot slot;
    private final AdType adType;
    private final boolean realtime;
    private final AdProviderCallback callback;

    private AdRequest(Builder builder) {
        slot = builder.slot;
        adType = builder.adType;
        realtime = builder.realtime;
        callback = builder.callback;
    }

    public static Builder instance() {
        return new Builder();
    }

    /**
     * The slot, the ad type and the callback must all be set on the builder, because each is
     * dereferenced here. The missing-server error is reported at once, with no network call.
     */
    public void execute() {
        String server = QyClient.getServerUrl();
        if (StringUtils.isEmpty(server)) {
            callback.onError(3, "ad server url is not set");
            return;
        }
        DeviceInfo device = DeviceInfo.getInstance();
        // The ad type name goes in unencoded, while the code id, the OS version and the model are
        // URL-encoded. A realtime flag of true gives realtime=1.
        String url = server + "/ad?type=" + adType.getName()
                + "&slot=" + ParamUtils.urlEncode(slot.getCodeId())
                + "&realtime=" + (realtime ? 1 : 0)
                + "&os=" + device.getOtp()
                + "&osv=" + ParamUtils.urlEncode(device.getHmv())
                + "&model=" + ParamUtils.urlEncode(device.getHmpm());
        HttpClient.getInstance().enqueue(new HttpRequest.Builder().url(url).timeouts(TIMEOUTS)
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(String body, Stats stats) {
                        AdResponse response;
                        try {
                            // Any parse exception, such as a body that is not JSON or an ads entry
                            // that is not an object, ends as error 2. In that case the switch is
                            // not touched and no impressions are sent.
                            response = new AdResponse(body);
                        } catch (Exception e) {
                            callback.onError(2, "bad ad response: " + e.getMessage());
                            return;
                        }
                        // Only an explicit sdkSwitch in the answer changes the global switch; an
                        // answer without it keeps the earlier setting.
                        if (response.getSdkSwitch() != null) {
                            SdkSwitch.setOpen(response.getSdkSwitch());
                        }
                        // Impression trackings are sent before the caller receives the response.
                        TrackingManager.getInstance().sendImpressionTrackings(response);
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(int errorCode, Stats stats) {
                        // The HTTP error code only appears in the message text; the code the
                        // callback gets is always 3.
                        callback.onError(3, "ad request failed: " + errorCode);
                    }
                }).build());
    }

    public static final class Builder {
        private QyAdSlot slot;
        private AdType adType;
        private boolean realtime;
        private AdProviderCallback callback;

        public Builder setSlot(QyAdSlot slot) {
            this.slot = slot;
            return this;
        }

        public Builder adType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder setRealtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public Builder setCallback(AdProviderCallback callback) {
            this.callback = callback;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
