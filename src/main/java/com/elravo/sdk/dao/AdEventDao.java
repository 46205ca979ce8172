/*
 * Keeps ad event records in a local SQLite database through one shared helper, which is rebuilt
 * whenever the engine's context changes. onCreate builds the ad_event table on first open. insert
 * writes one record's fields as bound parameters and reports any runtime failure instead of
 * throwing it.
 */
package com.elravo.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elravo.logger.NHLogger;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.db.AdEventRecord;

/** The local store of ad events, table ad_event in noah_ad_event.db. */
public class AdEventDao extends SQLiteOpenHelper {
    public static final String DB_NAME = "noah_ad_event.db";
    private static AdEventDao instance;
    private final Context context;

    private AdEventDao(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Synchronized so that threads asking at the same moment share one helper instead of each
     * building its own.
     */
    public static synchronized AdEventDao getInstance() {
        // A new engine context (a new app instance) gets its own helper.
        if (instance == null || instance.context != AdEngine.getContext()) {
            instance = new AdEventDao(AdEngine.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column auto-increments, so insert leaves it out; time holds the record's creation
        // time in epoch milliseconds.
        db.execSQL("CREATE TABLE ad_event (id INTEGER PRIMARY KEY AUTOINCREMENT, slot_key TEXT, event TEXT,"
                + " placement_id TEXT, ad_source_id TEXT, ext_info TEXT, time INTEGER)");
    }

    /**
     * The schema stays at version 1, and the upgrade body is empty, so an existing table is left
     * as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(AdEventRecord record) {
        try {
            // Values go in as bind arguments in column order, so quotes in the text fields cannot
            // break the statement; the database opens on the first write.
            getWritableDatabase().execSQL("INSERT INTO ad_event (slot_key, event, placement_id, ad_source_id, ext_info, time)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{record.slotKey, record.event, record.placementId,
                    record.adSourceId, record.extInfo, record.time});
        } catch (RuntimeException e) {
            // A failed write is reported and dropped, and the caller is not told.
            NHLogger.sendException(e);
        }
    }
}
