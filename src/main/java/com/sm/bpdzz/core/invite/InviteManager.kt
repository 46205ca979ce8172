package com.sm.bpdzz.core.invite

import android.app.Activity
import com.sm.bpdzz.core.logic.common.ShareManager

object InviteManager {
    /** Offers the invitation through the app the user picks, then tells the caller. */
    fun invite(activity: Activity, onInvited: () -> Unit) {
        ShareManager.getInstance().share(activity, "invite")
        // This runs right after the share screen starts, whether or not the user goes on to share.
        onInvited()
    }
}
