/*
 * Checks the values StatusManager derives from "InstallDate", and checks LongFlagStore. The day
 * count includes the install day. An unparsable date leaves the earlier count in place, and the
 * count stays correct under summer time in Europe/Berlin. The flag store runs its action only the
 * first time a bit is set, and its value persists across instances with the same name.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.prefs.LongFlagStore;
import com.app.status.StatusManager;
import com.app.status.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StatusManager turns InstallDate into days and notifies; the flag store sets only unset bits. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    @Test
    public void installDateGivesDays() {
        // Two days back gives 3, so the install day itself counts as day 1.
        Date threeDaysAgo = new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
        StatusManager.INSTANCE.putString("InstallDate", DateUtil.INSTANCE.formatDate(threeDaysAgo));
        assertEquals(Integer.valueOf(3), StatusManager.INSTANCE.getInt("days"));
        // The assertion after this expects an unparsable date to leave the previous count of 3 in
        // place.
        StatusManager.INSTANCE.putString("InstallDate", "not a date");
        assertEquals(Integer.valueOf(3), StatusManager.INSTANCE.getInt("days"));
        assertEquals("android", StatusManager.INSTANCE.getString("platform"));
    }

    @Test
    public void daysCountLocalDaysInSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone is switched so that the test runs under Berlin summer time, UTC+2;
            // the finally block restores it for other tests.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            Date installDay = DateUtil.INSTANCE.parseDate("2026-07-01");
            // One hour after the start of the install day is still the install day, which counts
            // as 1.
            assertEquals(1, DateUtil.INSTANCE.daysBetween(installDay, new Date(installDay.getTime() + 3600 * 1000)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void flagStoreSetsOnlyUnsetBits() {
        Application app = RuntimeEnvironment.getApplication();
        LongFlagStore flags = new LongFlagStore(app, "flags_test", 0);
        List<String> ran = new ArrayList<>();
        // Bit 8 is unset, so the action runs and the call returns true; the second call finds the
        // bit set and skips its action.
        assertTrue(flags.setIfUnset(8, () -> ran.add("first")));
        assertFalse(flags.setIfUnset(8, () -> ran.add("second")));
        flags.addFlags(1);
        // 8 | 1 = 9, read through a new instance with the same name, which shows that the value
        // was stored.
        assertEquals(9L, (long) new LongFlagStore(app, "flags_test", 0).getValue());
        assertEquals(List.of("first"), ran);
    }
}
