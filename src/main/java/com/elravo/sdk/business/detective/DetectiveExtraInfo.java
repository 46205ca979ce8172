package com.elravo.sdk.business.detective;

import com.elravo.sdk.business.config.server.AdnInfo;

/** One observed ad action: 1 shown, 4 clicked. */
public class DetectiveExtraInfo {
    final int type;
    final AdnInfo adnInfo;

    public DetectiveExtraInfo(int type, AdnInfo adnInfo) {
        this.type = type;
        this.adnInfo = adnInfo;
    }
}
