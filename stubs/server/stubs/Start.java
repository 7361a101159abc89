/*
 * Runs AppActivity under Robolectric and feeds it commands from standard input. launch starts the
 * local servers, copies their settings into system properties, brings the Wi-Fi network up before
 * the activity is built and announces it afterwards. run then dispatches each line, calls settle
 * and report, and prints only what appeared since the previous report, because each *Seen counter
 * advances past what it has printed. After input ends, run destroys the activity and keeps
 * settling for ten seconds so late uploads still show.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RemoteConfig;
import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxJavascriptJSBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, Android's part under Robolectric: launches AppActivity as Android does, with the
 * stand-in servers and the network up, then plays the engine's part. Each line of standard input
 * is a bridge call (a SoulSdk method's name, or RemoteConfig.getRemont, then its arguments as a
 * JSON array), "tap ID" (the view with that resource id in the dialog or activity in front),
 * "pause" or "resume". After each line it prints what came of it, the stand-ins' log lines included.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static ActivityController<AppActivity> controller;
    /** The tags the stand-ins log what they were handed under, and the scheduled work's. */
    private static final List<String> LOGGED_TAGS = List.of("FirebaseAnalytics", "MobclickAgent", "Adjust",
            "PlayGames", "AppLovinSdk", "PlayCoreReview", "MyWorker", "WM-WorkerWrapper");
    private static int scriptsSeen, eventsSeen, reportsSeen, toastsSeen, logsSeen;
    private static Dialog dialogSeen;

    public static AppActivity launch() throws Exception {
        scriptsSeen = 0;
        toastsSeen = 0;
        StubServers.start();
        StubServers.settings.forEach((key, value) -> System.setProperty(key.toString(), value.toString()));
        Application application = RuntimeEnvironment.getApplication();
        Device.networkUp(application);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        Device.announceNetwork(application);
        settle();
        return controller.get();
    }

    /** Lets the app's threads run: the main looper, a short wait for the others, the main looper again. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A bridge call as the game's scripts make it. */
    public static Object call(String name, JsonArray args) throws Exception {
        Class<?> target = name.startsWith("RemoteConfig.") ? RemoteConfig.class : SoulSdk.class;
        String methodName = name.substring(name.indexOf('.') + 1);
        for (Method method : target.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    JsonElement arg = args.get(i);
                    values[i] = types[i] == int.class ? (Object) arg.getAsInt() : arg.getAsString();
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /** The scripts handed to the game since the last look. */
    public static List<String> newScripts() {
        List<String> scripts = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJSBridge.TAG);
        for (; scriptsSeen < logs.size(); scriptsSeen++) scripts.add(logs.get(scriptsSeen).msg);
        return scripts;
    }

    /** Everything printed to the log under a tag, a line each. */
    public static String logged(String tag) {
        StringBuilder all = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> all.append(item.msg).append('\n'));
        return all.toString();
    }

    public static Dialog frontDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void tap(String idName) {
        int id = controller.get().getResources().getIdentifier(idName, "id", controller.get().getPackageName());
        Dialog dialog = frontDialog();
        View view = dialog != null ? dialog.findViewById(id) : controller.get().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " in front");
        view.performClick();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void report() {
        newScripts().forEach(script -> System.out.println("  script: " + script));
        Application application = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            System.out.println("  activity: " + (shown.getComponent() != null ? shown.getComponent().getShortClassName()
                    : shown.getAction()) + " " + (shown.getData() != null ? shown.getData() : "") + " " + (shown.getExtras() != null ? shown.getExtras() : ""));
        }
        Dialog dialog = frontDialog();
        if (dialog != null && dialog != dialogSeen) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog: " + texts);
        }
        dialogSeen = dialog;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (LOGGED_TAGS.contains(item.tag)) System.out.println("  log " + item.tag + ": " + item.msg);
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; eventsSeen < StubServers.events.size(); eventsSeen++) {
            JsonObject event = StubServers.events.get(eventsSeen);
            System.out.println("  server: " + event.get("__path").getAsString() + " "
                    + (event.has("__event_name") ? event.get("__event_name") : event.get("__data_type")) + " " + event.get("props"));
        }
        for (; reportsSeen < StubServers.crashReports.size(); reportsSeen++) {
            System.out.println("  server: crash report " + StubServers.crashReports.get(reportsSeen));
        }
    }

    @Test
    public void run() throws Exception {
        launch();
        System.out.println("started " + controller.get().getClass().getSimpleName());
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (line.startsWith("tap ")) tap(line.substring(4).trim());
                else if (line.equals("pause")) controller.pause();
                else if (line.equals("resume")) controller.resume();
                else {
                    int space = line.indexOf(' ');
                    String name = space < 0 ? line : line.substring(0, space);
                    JsonArray args = space < 0 ? new JsonArray() : JsonParser.parseString(line.substring(space)).getAsJsonArray();
                    Object result = call(name, args);
                    if (result != null) System.out.println("  = " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("  ! " + e.getCause());
            } catch (Exception e) {
                System.out.println("  ! " + e);
            }
            settle();
            report();
        }
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) settle();
        System.out.println("stopped; uploads that arrived since:");
        report();
    }
}
