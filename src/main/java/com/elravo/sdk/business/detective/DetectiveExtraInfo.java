package com.elravo.sdk.business.detective;

import com.elravo.sdk.business.config.server.AdnInfo;

/** One observed ad action: 1 shown, 4 clicked. */
public class DetectiveExtraInfo {
    /**
     * Neither type nor adnInfo is kept, so the object carries no data.
     */
    public DetectiveExtraInfo(int type, AdnInfo adnInfo) {
    }
}
