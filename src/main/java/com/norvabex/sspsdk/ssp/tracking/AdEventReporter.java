package com.norvabex.sspsdk.ssp.tracking;

import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.ssp.model.AdData;

import java.util.Map;

/**
 * Turns the views' ad events into tracking: each AdEvent that has a TrackingEvent sends that
 * event's URLs of the ad; impression and start are also marked on the ad. Play progress sends the
 * quartile events and, after 5 s (or the whole of a shorter video), the trueview event, once each.
 */
public final class AdEventReporter {
    private static final int TRUEVIEW_MS = 5000;
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    private AdEventReporter() {
    }

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    public static AdEventReporter instance() {
        return INSTANCE;
    }

    /** extras describe the event (view place, click area...); tracking URLs carry no extras. */
    public static void report(AdData ad, AdEvent event, Map<?, ?> extras) {
        // A null ad is ignored, with no flags and no tracking.
        if (ad == null) {
            return;
        }
        // The flags are set before the trackings are sent, so they hold whatever the send does.
        if (event == AdEvent.AD_EVENT_IMPRESSION) {
            ad.setReported(true);
        } else if (event == AdEvent.AD_EVENT_START) {
            ad.setVideoStarted(true);
        }
        TrackingEvent trackingEvent = toTrackingEvent(event);
        if (trackingEvent != null) {
            TrackingManager.getInstance().sendTrackings(trackingEvent, ad);
        }
    }

    public void reportEvent(AdData ad, AdEvent event, Map<?, ?> extras) {
        report(ad, event, extras);
    }

    /**
     * Example with duration 20000 ms: 1Q at 5000, mid at 10000, 3Q at 15000, trueview at 5000.
     * With 3000 ms, trueview waits for 3000. Integer division rounds the marks down.
     */
    public void reportPlayProgress(AdData ad, int position) {
        int duration = ad != null ? ad.getDuration() : 0;
        if (duration <= 0) {
            return;
        }
        sendOnce(ad, TrackingEvent.TRACKING_1Q, position >= duration / 4);
        sendOnce(ad, TrackingEvent.TRACKING_MID, position >= duration / 2);
        sendOnce(ad, TrackingEvent.TRACKING_3Q, position >= duration * 3 / 4);
        // Each mark is checked on its own, so a jump straight to the end sends all four in one
        // call.
        sendOnce(ad, TrackingEvent.TRACKING_TRUEVIEW, position >= Math.min(duration, TRUEVIEW_MS));
    }

    public void reportProgress(AdData ad, int position) {
        reportPlayProgress(ad, position);
    }

    private static void sendOnce(AdData ad, TrackingEvent event, boolean reached) {
        // An event is marked only once reached, so an unreached one can still be sent later.
        if (reached && ad.markProgressSent(event)) {
            TrackingManager.getInstance().sendTrackings(event, ad);
        }
    }

    static TrackingEvent toTrackingEvent(AdEvent event) {
        switch (event) {
            case AD_EVENT_IMPRESSION:
                return TrackingEvent.TRACKING_IMPRESSION;
            case AD_EVENT_CLICK:
                return TrackingEvent.TRACKING_CLICK;
            case AD_EVENT_CLOSE:
            // Close and skip both send the close tracking.
            case AD_EVENT_SKIP:
                return TrackingEvent.TRACKING_CLOSE;
            case AD_EVENT_START:
                return TrackingEvent.TRACKING_START;
            case AD_EVENT_COMPLETE:
                return TrackingEvent.TRACKING_COMPLETE;
            case AD_EVENT_DOWNLOAD:
                return TrackingEvent.TRACKING_DOWNLOAD;
            case AD_EVENT_DOWNLOADED:
                return TrackingEvent.TRACKING_DOWNLOADED;
            case AD_EVENT_INSTALLED:
                return TrackingEvent.TRACKING_INSTALLED;
            case AD_EVENT_DEEPLINK:
                return TrackingEvent.TRACKING_CONVERSION;
            case AD_EVENT_INCENTIVETASK:
                return TrackingEvent.TRACKING_INCENTIVETASK;
            // Events with no mapping send no tracking.
            default:
                return null;
        }
    }
}
