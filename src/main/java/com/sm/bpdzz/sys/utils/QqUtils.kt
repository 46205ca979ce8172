package com.sm.bpdzz.sys.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.net.URLEncoder

object QqUtils {
    /** Opens QQ's page to join the group with the given key. */
    fun joinGroup(activity: Activity, key: String) {
        val page = "http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key
        // The key goes into the page URL unencoded, and the whole page URL is then encoded as one
        // query value. startActivity throws ActivityNotFoundException when no app handles the
        // mqqopensdkapi scheme.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" + URLEncoder.encode(page, "utf-8"))))
    }
}
