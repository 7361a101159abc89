package com.talmetec.sdk.tracking.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b.a.tracking.SdkConfig;
import com.talmetec.cache.SdkEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's SQLite cache: the records waiting for upload, and one text per slot (DbCache uses
 * slot 1). It also answers for the older SDK's database file, which LegacyStore reads.
 */
public class CacheStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "talmetec_cache.db";
    private static CacheStore instance;

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context.getApplicationContext());
        }
        return instance;
    }

    private CacheStore(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data TEXT, created INTEGER)");
        db.execSQL("CREATE TABLE slots (slot INTEGER PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(String eventId, JSONObject json) {
        ContentValues values = new ContentValues();
        values.put("type", eventId);
        values.put("data", json.toString());
        values.put("created", SdkEnvironment.getInstance().currentTime());
        getWritableDatabase().insert("events", null, values);
    }

    public synchronized int count() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }

    /**
     * Takes up to SdkConfig.batchSize records out of the table and returns them as a JSON array,
     * or "" when there are none.
     */
    public synchronized String getEventDatas() {
        return takeBatch(getWritableDatabase(), "events");
    }

    /**
     * Takes the oldest SdkConfig.batchSize rows of a table out and returns their data column as a
     * JSON array, or "" when the table is empty.
     */
    static String takeBatch(SQLiteDatabase db, String table) {
        JSONArray batch = new JSONArray();
        long lastId = -1;
        try (Cursor c = db.query(table, new String[]{"_id", "data"}, null, null, null, null, "_id",
                String.valueOf(SdkConfig.batchSize))) {
            while (c.moveToNext()) {
                lastId = c.getLong(0);
                batch.put(new JSONObject(c.getString(1)));
            }
        } catch (Exception e) {
            return "";
        }
        if (lastId < 0) {
            return "";
        }
        db.delete(table, "_id <= ?", new String[]{String.valueOf(lastId)});
        return batch.toString();
    }

    public synchronized void deleteBefore(long ms) {
        getWritableDatabase().delete("events", "created < ?", new String[]{String.valueOf(ms)});
    }

    public synchronized String load(int slot) {
        try (Cursor c = getReadableDatabase().query("slots", new String[]{"value"}, "slot = ?",
                new String[]{String.valueOf(slot)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public synchronized void save(int slot, String value) {
        ContentValues values = new ContentValues();
        values.put("slot", slot);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("slots", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * True while the older SDK's database file is there.
     */
    public boolean exists(Context context) {
        return context.getDatabasePath(LegacyStore.DB_NAME).exists();
    }

    /**
     * Ends the migration from the older SDK by deleting its database.
     */
    public void migrate(Context context) {
        context.deleteDatabase(LegacyStore.DB_NAME);
    }
}
