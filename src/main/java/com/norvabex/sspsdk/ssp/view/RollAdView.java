/*
 * Builds a clickable picture ad from the first ad of an AdResponse, and loads such responses for
 * the app. load() requests an ad of the given type, then on the main thread builds the view and
 * either hands it over or reports an error. The constructor lays out the picture, a badge and a
 * 1×1 ImpressionMonitorView that reports the impression once half the view is shown. A click
 * reports the click with its coordinates and resolves it through ClickResolver, and reports a
 * deeplink when that is the result.
 */
package com.norvabex.sspsdk.ssp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.ssp.callback.AdErrorCallback;
import com.norvabex.sspsdk.ssp.click.ClickResolver;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.provider.AdProviderCallback;
import com.norvabex.sspsdk.ssp.provider.AdRequest;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.sspsdk.thread.MainThreadExecutor;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.List;

/**
 * A plain ad view built from the first ad of a response: the ad's picture with the ad badge. It
 * reports its impression once half shown, and a click reports it and carries it out. Roll, splash
 * and native (express) loads hand this view to the app.
 */
@SuppressLint("ViewConstructor")
public final class RollAdView extends FrameLayout implements View.OnClickListener {
    /**
     * Null when the constructor found no usable first ad; getRollView() and load() test this to
     * tell that the view is empty.
     */
    private AdData ad;

    public RollAdView(Context context, AdResponse response, QyAdSlot slot) {
        super(context);
        List<AdData> ads = response.getAds();
        // Only the first ad is considered: a union ad, or one without an image URL, leaves the
        // view empty; later ads are not tried.
        if (ads == null || ads.isEmpty() || ads.get(0).isUnionAd() || StringUtils.isEmpty(ads.get(0).getImageUrl())) {
            return;
        }
        ad = ads.get(0);
        QYNiceImageView image = new QYNiceImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageUrl(ad.getImageUrl());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView badge = new TextView(context);
        badge.setId(R.id.qy_ad_badge_text);
        // The badge reads the ad's badge text followed by a fixed ad label.
        badge.setText(ad.getBadgeText() + "广告");
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundResource(R.drawable.qy_bg_1dp_corner_grey_bg);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));

        // The monitor measures this whole view, not just the picture.
        ImpressionMonitorView monitor = new ImpressionMonitorView(context, new ImpressionInfo.Builder().view(this).build());
        monitor.setListener(new ImpressionMonitorView.ImpressionListener() {
            @Override
            public void onAttached() {
            }

            @Override
            public void onImpression(ImpressionInfo info) {
                AdEventReporter.report(ad, AdEvent.AD_EVENT_IMPRESSION, null);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
            }

            @Override
            public void onDetached() {
            }
        });
        addView(monitor, new LayoutParams(1, 1, Gravity.CENTER));
        // Started before the view is attached; the monitor posts its first check once it is
        // attached.
        monitor.start();
        setOnClickListener(this);
    }

    /**
     * Requests an ad of the type for the slot and hands its view to loaded, on the main thread;
     * errors: the request's, 5 no ad, 4 no view.
     */
    public static void load(final Context context, final QyAdSlot slot, AdType type,
                            final AdErrorCallback listener, final Loaded loaded) {
        AdRequest.instance().adType(type).setRealtime(true).setSlot(slot)
                .setCallback(new AdProviderCallback() {
                    @Override
                    public void onSuccess(@NonNull final AdResponse response) {
                        // View creation and every listener call are posted to the main thread,
                        // whichever thread the provider calls back on.
                        MainThreadExecutor.get().post(() -> {
                            // An empty ad list reports 5; a list whose first ad is a union ad or
                            // has no picture yields an empty view and reports 4.
                            if (response.getAds().isEmpty()) {
                                listener.onError(5, "has empty ad.");
                                return;
                            }
                            RollAdView view = new RollAdView(context, response, slot);
                            if (view.getRollView() != null) {
                                loaded.onLoad(view);
                            } else {
                                listener.onError(4, "ad view create error.");
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, @NonNull final String message) {
                        MainThreadExecutor.get().post(() -> listener.onError(code, message));
                    }
                }).build().execute();
    }

    /** This view, or null when the response has no ad with a picture. */
    public View getRollView() {
        return ad != null ? this : null;
    }

    @Override
    public void onClick(View view) {
        ClickEvent event = new ClickEvent.Builder().setClickArea(ClickArea.GRAPHIC)
                .setViewInfo(ParamUtils.getViewInfo(view)).build();
        // The click parameters carry area GRAPHIC, the clicked view's coordinates and this
        // container's coordinates; because the listener is set on this view, both usually describe
        // the same view.
        AdEventReporter.report(ad, AdEvent.AD_EVENT_CLICK, ParamUtils.getClickParams(event, this));
        // The click is reported before ClickResolver acts; the deeplink event follows only when it
        // returns RESULT_DEEPLINK.
        if (ClickResolver.resolve(getContext(), ad, event) == ClickResolver.RESULT_DEEPLINK) {
            AdEventReporter.report(ad, AdEvent.AD_EVENT_DEEPLINK, null);
        }
    }

    public interface Loaded {
        void onLoad(RollAdView view);
    }
}
