/*
 * Creates one adapter with unit id unit-1 and checks loading and signals. Two loads are started
 * for named placements, and the map read as adapter.b is empty until the main looper runs.
 * Afterwards each placement holds an object whose type depends on which listener was passed.
 * Signals are requested through adapter.a with a boolean, and each arrives at the listener by name
 * and in the signals map with a format prefix and the unit id.
 */
package com.unity3d.a.a.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.unity3d.a.a.a.b.c_2;
import com.unity3d.a.a.a.c.f;
import com.unity3d.a.a.a.d;
import com.unity3d.a.a.a.g;
import com.unity3d.a.a.a.h;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The adapter files its ads under their placements once loaded, and makes the signals for each format. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final a_2 adapter = new a_2(new d<>(), "unit-1");

    @Test
    public void adsAreFiledUnderTheirPlacementOnceLoaded() {
        adapter.a(context, new c_2("inter_1"), new g() {
        });
        adapter.a(context, new c_2("reward_1"), new h() {
        });
        // Nothing is filed right after the calls, so the loads finish in work posted to the main
        // looper, which idle then runs.
        assertTrue(adapter.b.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.b.get("inter_1") instanceof com.unity3d.a.a.e.b.c_2);
        assertTrue(adapter.b.get("reward_1") instanceof com.unity3d.a.a.e.b.e);
    }

    @Test
    public void signalsFollowTheFormat() {
        com.unity3d.a.a.a.a_2 signals = new com.unity3d.a.a.a.a_2();
        List<String> ready = new ArrayList<>();
        f listener = new f() {
            @Override
            public void a(String signalName) {
                ready.add(signalName);
            }

            @Override
            public void b(String signalName, String error) {
                ready.add("failed " + signalName);
            }
        };
        // true yields the interstitial signal and false the rewarded one, in call order, with no
        // failure reported.
        adapter.a.a(context, true, signals, listener);
        adapter.a.a(context, false, signals, listener);
        assertEquals(List.of("gmaScarBiddingInterstitialSignal", "gmaScarBiddingRewardedSignal"), ready);
        // Each stored value starts with the format, then the unit id given to the constructor,
        // then more text after a colon.
        assertTrue(signals.a.get("gmaScarBiddingInterstitialSignal").startsWith("INTERSTITIAL:unit-1:"));
        assertTrue(signals.a.get("gmaScarBiddingRewardedSignal").startsWith("REWARDED:unit-1:"));
    }
}
