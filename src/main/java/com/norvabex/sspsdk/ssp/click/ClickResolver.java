/*
 * Carries out an ad click by its ClickType and returns which action happened as one of the RESULT_
 * codes. Deeplinks and landing pages open through ACTION_VIEW intents in a new task; downloads go
 * to DownloadBinder.
 */
package com.norvabex.sspsdk.ssp.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvabex.sspsdk.constant.ClickType;
import com.norvabex.sspsdk.ssp.download.DownloadBinder;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.util.StringUtils;

/**
 * Carries out an ad click by its click type: opens the deeplink (falling back to the landing page),
 * starts the APK download, or opens the landing page.
 */
public final class ClickResolver {
    public static final int RESULT_NONE = 0;
    public static final int RESULT_LANDING = 1;
    public static final int RESULT_DOWNLOAD = 2;
    public static final int RESULT_DEEPLINK = 4;

    private ClickResolver() {
    }

    public static int resolve(Context context, AdData ad, ClickEvent event) {
        ClickType type = ad.getClickType();
        // A deeplink that fails to open falls through to the landing page below.
        if (type == ClickType.DEEPLINK && open(context, ad.getDeeplink())) {
            return RESULT_DEEPLINK;
        }
        if (type == ClickType.DIRECT_DOWNLOAD) {
            // A download ad never falls back to the landing page.
            return DownloadBinder.onClick(ad, event) ? RESULT_DOWNLOAD : RESULT_NONE;
        }
        // UNKNOWN click types do nothing.
        if (type != ClickType.UNKNOWN && open(context, ad.getClickThroughUrl())) {
            return RESULT_LANDING;
        }
        return RESULT_NONE;
    }

    public static boolean open(Context context, String uri) {
        if (StringUtils.isEmpty(uri)) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
