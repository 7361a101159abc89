/*
 * Launches AppActivity through Start before every test, then calls the static SoulSdk bridge
 * methods directly and checks their effects. These show up as the cc.game.emit scripts for the
 * game, intents started on the application, log output by tag, StubServers' crash reports and
 * shadows of system services. scripts settles posted work and returns only the scripts produced
 * since the last read, so each list assertion covers one step.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.Start;
import stubs.StubServers;

/** The bridge calls on a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {
    private AppActivity activity;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() throws Exception {
        activity = Start.launch();
    }

    /**
     * Settling first lets callbacks posted by the last bridge call produce their scripts before
     * they are collected.
     */
    static List<String> scripts() throws InterruptedException {
        Start.settle();
        return Start.newScripts();
    }

    /**
     * Share calls may wrap their intent in a chooser; unwrapping lets the tests read the extras of
     * the real share intent either way.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void ads() throws Exception {
        SoulSdk.initAds("gma", "admob");
        assertTrue(scripts().contains("cc.game.emit(\"SOUl_SDK_REWARD_LOADED\",\"\");"));
        SoulSdk.playReward("revive");
        // A played reward must yield success, then close, then a fresh loaded event for the next
        // ad, in that order.
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_REWARD_SUCCESS\",\"revive\");",
                "cc.game.emit(\"SOUl_SDK_REWARD_CLOSE\",\"revive\");",
                "cc.game.emit(\"SOUl_SDK_REWARD_LOADED\",\"\");"), scripts());
        SoulSdk.playRewardFail("revive");
        SoulSdk.loadInters();
        SoulSdk.playInters();
        List<String> after = scripts();
        assertTrue(after.contains("cc.game.emit(\"SOUl_SDK_REWARD_FAIL\",\"revive\");"));
        assertTrue(after.contains("cc.game.emit(\"SOUl_SDK_INTERS_CLOSE\",\"\");"));
        SoulSdk.openDebug();
        SoulSdk.on_test_max();
        Start.settle();
        // openDebug and on_test_max together must log exactly two debugger lines under the
        // AppLovinSdk tag.
        assertEquals(2, ShadowLog.getLogsForTag("AppLovinSdk").stream().filter(l -> l.msg.contains("debugger")).count());
    }

    @Test
    public void pay() throws Exception {
        // Ids are joined with &; the unknown id missing is left out of the returned list.
        SoulSdk.getGoodsInfo("coins_100&missing");
        // The product list is JSON embedded as a string argument in the script, hence the doubled
        // escaping.
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_GOODS_INFO\",\"[{\\\"id\\\":\\\"coins_100\\\",\\\"price\\\":\\\"$0.99\\\"}]\");"), scripts());
        assertEquals("$0.99", SoulSdk.getPrice("coins_100"));
        // An id not found by the earlier query gives an empty string.
        assertEquals("", SoulSdk.getPrice("missing"));
        assertEquals(1, SoulSdk.isCanPay());
        assertEquals(1, SoulSdk.isConnection());
        SoulSdk.pay("coins_100", "uid", "sid");
        // The known product fails here with 6, while the unknown one fails with its own id.
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_PAY_FAIL\",\"6\");"), scripts());
        SoulSdk.pay("missing", "uid", "sid");
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_PAY_FAIL\",\"missing\");"), scripts());
    }

    @Test
    public void gameServices() throws Exception {
        SoulSdk.submitScore("board", 10);
        SoulSdk.signInGameCenter();
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_SIGN_IN\",\"1\");"), scripts());
        SoulSdk.submitScore("board", 42);
        SoulSdk.signOutGameCenter();
        SoulSdk.submitScore("board", 50);
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_SIGN_OUT\",\"\");"), scripts());
        // Only the score sent while signed in is logged: 10 comes before sign-in and 50 after
        // sign-out.
        assertEquals("score 42 on board\n", Start.logged("PlayGames"));
    }

    @Test
    public void shareAndReview() throws Exception {
        SoulSdk.ShareText("come play");
        assertEquals("come play", started().getStringExtra(Intent.EXTRA_TEXT));
        // The name is looked up under getFilesDir, and the call throws while the file is missing.
        assertThrows(FileNotFoundException.class, () -> SoulSdk.ShareImage("shot.png"));
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "shot.png"))) {
            out.write(1);
        }
        SoulSdk.ShareImage("shot.png");
        assertTrue(started().getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/shot.png"));
        SoulSdk.sharegame();
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
        SoulSdk.userJudge();
        Start.settle();
        assertTrue(Start.logged("PlayCoreReview").contains("review flow shown over AppActivity"));
        assertTrue(Start.logged("SoulSdk").contains("评价完成"));
    }

    @Test
    public void device() throws Exception {
        assertEquals("1.0.0", SoulSdk.getVersion());
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored right after the call to keep it from
        // leaking into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        assertEquals("America/Sao_Paulo", SoulSdk.getLocationTimeZone());
        TimeZone.setDefault(zone);
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Half the status bar height with integer division: a 49 px bar gives 24.
        assertEquals(statusBar / 2, SoulSdk.getAreaHeight());
        SoulSdk.vibrate();
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", SoulSdk.getAdid());
    }

    @Test
    public void crashReportOncePerMessage() throws Exception {
        Cocos2dxLocalStorage.setItem("level", "7");
        // The same message twice must yield one report; local storage items become user_data,
        // message and stack become the exception JSON, and client_id is the package name.
        SoulSdk.postException("TypeError", "x is undefined", "at a.js:1");
        SoulSdk.postException("TypeError", "x is undefined", "at a.js:1");
        assertEquals(1, StubServers.crashReports.size());
        Map<String, String> report = StubServers.crashReports.get(0);
        assertEquals("{\"level\":\"7\"}", report.get("user_data"));
        assertEquals("{\"message\":\"x is undefined\",\"stack\":\"at a.js:1\"}", report.get("exception"));
        assertEquals(activity.getPackageName(), report.get("client_id"));
    }

    @Test
    public void webGame() throws Exception {
        SoulSdk.toWebGame("puzzle");
        Start.settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The activity is then built from the started intent; its first content child is a WebView
        // that must load index.html under web_games/<name> in the assets.
        assertEquals("puzzle", intent.getStringExtra("web_game_name"));
        SoulWebView game = Robolectric.buildActivity(SoulWebView.class, intent).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals("file:///android_asset/web_games/puzzle/index.html",
                shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void remoteConfigDefaultThenFetched() throws Exception {
        // Before fetching, a known key gives its default and an unknown key an empty string; the
        // firebase.rc. property set next must be picked up by init.
        assertEquals("1", RemoteConfig.getRemont("ad_inters"));
        assertEquals("", RemoteConfig.getRemont("unknown"));
        System.setProperty("firebase.rc.ad_inters", "3");
        RemoteConfig.getInstance().init();
        Start.settle();
        assertEquals("3", RemoteConfig.getRemont("ad_inters"));
        assertTrue(Start.logged("RemoteConfig").contains("config : 3"));
        // Cleared so later tests see the default again.
        System.clearProperty("firebase.rc.ad_inters");
    }

    @Test
    public void scheduledWorkRunsAtStart() {
        // Relies on the launch in launch: the worker has already run by now and logged once.
        assertEquals("Performing long running task in scheduled job\n", Start.logged("MyWorker"));
        assertTrue(Start.logged("WM-WorkerWrapper").contains("SUCCESS for " + MyWorker.class.getName()));
    }
}
