/*
 * Leaves data from an older tracking SDK behind before starting Harness: a preference and a SQLite
 * events table with two rows. The test then waits for an old row to be uploaded and for the old
 * database file to disappear. It next writes through DbCache and opens a second DbCache on the
 * same application to check that values, including the did from SdkConfig, survive a new start.
 */
package com.talmetec.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static stubs.StubServers.named;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.b.a.tracking.Harness;
import com.b.a.tracking.SdkConfig;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** The older SDK's events go to V3 and its database is then removed; DbCache keeps its values across starts. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataTest {
    @Test
    public void olderEventsGoToV3AndDbCacheKeepsValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the value is in place before Harness
        // starts.
        app.getSharedPreferences("talmetec_sdk", Context.MODE_PRIVATE).edit().putInt("__gap_v", 1).commit();
        File older = app.getDatabasePath("eas_events.db");
        older.getParentFile().mkdirs();
        // try-with-resources closes the database so the SDK can open and later delete the file.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(older, null)) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
            db.execSQL("INSERT INTO events (data) VALUES (?)", new Object[]{"{\"__event_name\":\"old_1\"}"});
            db.execSQL("INSERT INTO events (data) VALUES (?)", new Object[]{"{\"__event_name\":\"old_2\"}"});
        }
        Harness.start(Harness.FAST, new ArrayList<>());
        assertNotNull(StubServers.awaitEvent(e -> named("old_2").test(e)
                && StubServers.text(e, "__path").startsWith("/track/v2/"), 20000));
        Harness.await(() -> !older.exists());

        DbCache.put("level", "7");
        // A fresh instance, after init, must read back what the static put wrote, so the values
        // live in storage that outlasts any one instance.
        DbCache restarted = new DbCache();
        restarted.init(app);
        assertEquals("7", restarted.read("level"));
        assertEquals(SdkConfig.getInstance().did, restarted.read("__did"));
    }
}
