// Stand-in for the device's WeChat app (a sign-in service, not rebuilt): it answers the app's
// sign-in request as WeChat answers an app, by opening the app's WeChat entry screen with a new
// authorisation code, as if the user agreed.
package host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sm.bpdzz.wxapi.WXEntryActivity;

import java.util.UUID;

public final class WeChatStandIn {
    private static final String SIGN_IN = "com.tencent.mm/com.tencent.mm.ui.LauncherUI";

    private WeChatStandIn() {
    }

    /** Whether request is the app's sign-in request to WeChat; if so, WeChat answers the app. */
    public static boolean answer(Context app, Intent request) {
        if (request.getComponent() == null || !SIGN_IN.equals(request.getComponent().flattenToString())) {
            return false;
        }
        app.startActivity(new Intent().setComponent(new ComponentName(app.getPackageName(), WXEntryActivity.class.getName()))
                .putExtra(WXEntryActivity.EXTRA_CODE, UUID.randomUUID().toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
