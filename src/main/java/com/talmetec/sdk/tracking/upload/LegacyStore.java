package com.talmetec.sdk.tracking.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The older SDK's database: its events (one JSON text a row in table "events") are read out in
 * batches for the V3 endpoint.
 */
public class LegacyStore extends SQLiteOpenHelper {
    static final String DB_NAME = "eas_events.db";
    private static LegacyStore instance;

    public static synchronized LegacyStore getInstance(Context context) {
        if (instance == null) {
            instance = new LegacyStore(context.getApplicationContext());
        }
        return instance;
    }

    private LegacyStore(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Takes a batch of the older events out as a JSON array, "" when none are left.
     */
    public synchronized String getData() {
        return CacheStore.takeBatch(getWritableDatabase(), "events");
    }
}
