package com.norvabex.sspsdk.ssp.click;

import android.content.Context;

import com.norvabex.sspsdk.ssp.banner.BannerViewState;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.model.AdData;

/**
 * Click handling the ad views share.
 */
public final class ClickHandler {
    private ClickHandler() {
    }

    /**
     * A click on a video banner's picture: from then on its video plays whatever the play option
     * (state is null for image banners).
     */
    public static void reportClick(BannerViewState state) {
        if (state != null) {
            state.forceAutoPlay();
        }
    }

    /**
     * Returns ClickResolver's RESULT_ code, 0 when nothing was opened or started.
     */
    public static int handleClick(Context context, AdData ad, ClickEvent event) {
        return ClickResolver.resolve(context, ad, event);
    }
}
