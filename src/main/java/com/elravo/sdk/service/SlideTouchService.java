package com.elravo.sdk.service;

import android.content.Context;
import android.os.Vibrator;

import com.elravo.api.ISdkViewTouchService;

/** Slide-to-open touch handling of an ad view; vibrates on the slide when enabled. */
public class SlideTouchService implements ISdkViewTouchService {
    private final Context context;
    private final boolean enableVibrate;

    /**
     * enableScrollAnim is accepted here but not kept.
     */
    public SlideTouchService(Context context, boolean enableScrollAnim, boolean enableVibrate) {
        this.context = context;
        this.enableVibrate = enableVibrate;
    }

    /** Vibration type 1 is long (100 ms), any other short (40 ms). */
    @Override
    public void vibrate(Context context, int vibrateType) {
        if (!enableVibrate) {
            return;
        }
        // The context passed in wins. The constructor's context is used only when that one is
        // null.
        Vibrator vibrator = (Vibrator) (context != null ? context : this.context).getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator service, or without a vibrator, skips silently.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(vibrateType == 1 ? 100 : 40);
        }
    }
}
