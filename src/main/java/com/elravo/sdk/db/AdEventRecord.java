/*
 * Holds one immutable ad event row for the ad_event table, stamped with wall-clock time when it is
 * built.
 */
package com.elravo.sdk.db;

import androidx.annotation.Nullable;

/** One ad event row: ad_send, ad_show or user_click. */
public class AdEventRecord {
    public final String slotKey;
    public final String event;
    @Nullable
    public final String placementId;
    @Nullable
    public final String adSourceId;
    @Nullable
    public final String extInfo;
    public final long time;

    public AdEventRecord(String slotKey, String event, @Nullable String placementId,
                         @Nullable String adSourceId, @Nullable String extInfo) {
        this.slotKey = slotKey;
        this.event = event;
        this.placementId = placementId;
        this.adSourceId = adSourceId;
        this.extInfo = extInfo;
        // The time is taken at construction, not at insert, so a record written later keeps the
        // moment of its event.
        this.time = System.currentTimeMillis();
    }
}
