/*
 * Static bridge for ads, payments, privacy, sharing, reviews, game-center sign-in, analytics and
 * device info. Many methods post a lambda to SDKWrapper's activity with runOnUiThread and return
 * at once. They then delegate to the SoulAd, SoulPay and SoulGameCenter singletons or to the
 * static SoulEvnt and SoulShare helpers; the rest run on the caller's thread. Any method that
 * touches SDKWrapper needs its activity or context to be set first. The only state kept here is
 * _lastErr, which postException uses to drop repeated reports.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import com.app.callbacks.ActionListener;
import com.b.a.tracking.DataAgent;
import com.ixtafen.policy.PolicySdk;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.play.core.d.e;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.b_2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.cocos2dx.javascript.Soul.SoulAd;
import org.cocos2dx.javascript.Soul.SoulArea;
import org.cocos2dx.javascript.Soul.SoulEvnt;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.cocos2dx.javascript.Soul.SoulHttp;
import org.cocos2dx.javascript.Soul.SoulPay;
import org.cocos2dx.javascript.Soul.SoulShare;
import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class SoulSdk {

    /**
     * Message of the last exception given to postException, set after each upload attempt whether
     * it succeeded or not; a call whose message equals it sends nothing.
     */
    private static String _lastErr = "";


    /**
     * Initializes the area, payment, ad and event helpers in that order, synchronously on the
     * calling thread, unlike initAds, which only queues its work.
     */
    public static void initSdk() {
        SoulArea.getInstance().init();
        SoulPay.getInstance().init();
        SoulAd.getInstance().init();
        SoulEvnt.init();
    }


    public static void  initGameCenter(FrameLayout frameLayout) {
        SoulGameCenter.getInstance().init(frameLayout);
    }

    /**
     * When called off the UI thread this only queues the work and returns. Queued calls such as
     * playReward made later from the same thread are posted after it, so they run after it.
     */
    public static  void  initAds(String gma_app_id, String admob_app_id) {
        Log.e("SoulSdk","initAds");
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().initAds(gma_app_id,admob_app_id);
        });
    }

    public static  void  playReward(String productId) {
        Log.e("SoulSdk","playReward");
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().playReward(productId);
        });
    }

    public static  void  playRewardFail(String productId) {
        Log.e("SoulSdk","playRewardFail");
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().playRewardFail(productId);
        });
    }

    public static  void playInters() {
        Log.e("SoulSdk","playInters");
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().showInterstitial();
        });
    }

    public static  void loadInters() {
    }


    public static  void loadReward() {
        Log.e("SoulSdk","loadReward");
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().loadReward();
        });
    }

    public static  void openDebug() {
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().debug();
        });
    }


    /**
     * The reward-close event and tutorial step 0_1 are reported before the dialog is built, so
     * both are sent on every call, whatever the user then does.
     */
    public static void showPrivatePolicy() {
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_CLOSE","" );
        SDKWrapper.getInstance().EASEvent("guide",new String[]{"guide_id"},new String[]{"tutorial_step_0_1"});
        final Activity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(() -> {
                    PolicySdk.newPolicyDialog(activity)
                            .setVariant(2)
                            .setLayoutMode(PolicySdk.Position.Invisible)
                            .setAction(PolicySdk.Action.ShowDialog)
                            .setCallback(new ActionListener() {
                                // open() reports only the SOUl_SDK_PRIVATEPOLICY_FAIL event;
                                // tutorial step 0_2 and the accept event are sent only from
                                // close().
                                @Override
                                public void open() {
                                    Log.e("EwPolicySDK", "onExit");
                                    SDKWrapper.getInstance().event("SOUl_SDK_PRIVATEPOLICY_FAIL","" );
                            }

                            @Override
                            public void close() {
                                SDKWrapper.getInstance().EASEvent("guide",new String[]{"guide_id"},new String[]{"tutorial_step_0_2"});
                                Log.e("EwPolicySDK", "onAccept");
                                SDKWrapper.getInstance().event("SOUl_SDK_PRIVATEPOLICY_ACCEPT","" );
                            }
                            })
                            .show();


            }

        );
    }


    /**
     * Returns the installed versionName, or an empty string when it is null or empty or when the
     * package lookup throws; the exception is logged, not rethrown.
     */
    public static String getVersion() {
        String version = "";
        try {
            PackageManager manager = SDKWrapper.getInstance().getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(SDKWrapper.getInstance().getContext().getPackageName(), 0);
            version = info.versionName;
            if(version != null && version.length() > 0 )
                return version;
            return "";
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }


    /**
     * Uploads one report per change of message. With messages A, A, B, A in turn, three uploads
     * are attempted and only the second A is skipped. The post runs synchronously on the calling
     * thread, and any failure is printed and swallowed.
     */
    public static void postException(String type, String message, String stack) {

        if (!_lastErr.equals(message)) {
            JsonObject json = new JsonObject();
            json.addProperty("message", message);
            json.addProperty("stack", stack);
            String exception = json.toString();

            JsonObject user = new JsonObject();
            // Copies every local-storage entry, read by index from 0 to length-1, into user_data
            // as string properties; a key seen twice keeps its last value.
            int length = Cocos2dxLocalStorage.getLength();
            for (int i = 0; i < length; i++) {
                String k = Cocos2dxLocalStorage.getKey(i);
                user.addProperty(k, Cocos2dxLocalStorage.getItem(k));
            }
            String userData = user.toString();

            Context context = SDKWrapper.getInstance().getContext();
            String url = "https://crash-report.example/api/client/exception";
            Map<String, String> content = new HashMap<>();
            // version comes from getVersion, so it is sent empty when no versionName is available.
            content.put("client_id", context.getPackageName());
            content.put("version", getVersion());
            content.put("type", "Android"); //平台
            content.put("exception", exception);//错误栈
            content.put("user_data", userData);
            try {
                String result = SoulHttp.postFormData(url, content);
                Log.e("SoulSdk","err_result: "+result);
            } catch (Exception e) {
                System.out.println("上传，发生异常" + e.getMessage());
            }
            // Updated even after a failed upload, so a retry with the same message is skipped.
            _lastErr = message;
        }
    }


    public static String getLocationTimeZone(){
        return TimeZone.getDefault().getID();
    }


    //获取商品价格
    public static String getPrice(String productId){
        return SoulPay.getInstance().getPrice(productId);
    }


    //获取是否可以支付
    public static int isCanPay(){
        // Turns the payment-availability flag into 1 or 0 for callers that expect an int.
        if(SoulPay.getInstance().isCanPay()){
            return 1;
        }else {
            return 0;
        }
    }


    /**
     * Splits the &-separated id list on the UI thread. For example, "gold&gems" becomes [gold,
     * gems]; split drops trailing empty parts but keeps an empty part between two &. Arrays.asList
     * returns a fixed-size list.
     */
    public static void getGoodsInfo(String goods){
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            Log.e("SoulSdk",goods);
            String[] split = goods.split("&");
            List<String> goodsList = Arrays.asList(split);
            SoulPay.getInstance().getGoodsInfo(goodsList);
        });
    }

    /**
     * Starts the purchase on the UI thread; only productId is passed to SoulPay.
     */
    public static void pay(String productId , String uid , String sid){
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulPay.getInstance().payItem(productId);
        });

    }


    public static void onPayOk(){
        Log.e("SoulSdk","onPayOk");
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            // Nothing is returned to the caller; any result of queryMakeOder stays with SoulPay.
            SoulPay.getInstance().queryMakeOder();
        });
    }


    /**
     * Gives the same 1/0 value as isCanPay, since both read SoulPay.isCanPay().
     */
    public static int isConnection(){
        if(SoulPay.getInstance().isCanPay()){
            return 1;
        }else {
            return 0;
        }
    }

    // Half of the reported area height
    public static int getAreaHeight(){
        int areaHeight = SoulArea.getInstance().getAreaHeight();
        // Integer division truncates: a reported height of 75 gives 37.
        return areaHeight/2;

    }


    /**
     * The on_event_* methods call SoulEvnt directly on the caller's thread, with no UI-thread hop
     * and no checks on event or value.
     */
    public static void on_event_adjust(String event){
        SoulEvnt.event_adjust(event);
    }

    public static void on_event_object(String event  ,String value){
        SoulEvnt.onEventObject(event,value);
    }

    public static void on_event_um(String event,String value){
        SoulEvnt.event_um(event,value);
    }

    public static void on_event_firebase(String event,String value){
        SoulEvnt.event_firebase(event,value);

    }

    public static void ShareImage(String fileName) throws FileNotFoundException {
        SoulShare.ShareImage(fileName);

    }

    public static void ShareText(String text) {
        SoulShare.ShareText(text);
    }


    /**
     * Starts the review flow from the UI thread and passes the activity, so the cast to Activity
     * in openGooglePlay holds.
     */
    public static void userJudge(){
        final Activity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(() -> {
            openGooglePlay(activity);
        });
    }


    /**
     * context must be an Activity, because it is cast before manager.a is called with it. Three
     * listeners go on the same request. The first, when task.d() holds, passes task.b() as the
     * ReviewInfo to manager.a and logs once that flow's listener fires; otherwise it logs
     * task.a()'s message. The other two listeners only log.
     */
    public static void openGooglePlay(Context context){
        Log.e("SoulSdk","openGooglePlay");
        final b_2 manager = com.google.android.play.core.review.c_2.a(context);
        final e<ReviewInfo> request = manager.a();
        request.a((com.google.android.play.core.d.a_2<ReviewInfo>) task -> {
            if (task.d()) {
                ReviewInfo reviewInfo = task.b();
                e<Void> flow = manager.a((Activity) context, reviewInfo);
                flow.a((com.google.android.play.core.d.a_2<Void>) flowTask -> Log.e("SoulSdk","评价完成"));
            } else {
                Log.e("SoulSdk",task.a().getMessage());
            }
        });
        request.a((com.google.android.play.core.d.b_2) exception -> Log.e("SoulSdk",exception.getMessage()));

        request.a((com.google.android.play.core.d.c_2<ReviewInfo>) reviewInfo -> Log.e("SoulSdk","addOnSuccessListener"));
    }


    /**
     * Opens SoulWebView with the game name in the web_game_name extra, launched through
     * startActivityWithAdClickCheck like the other launchers here.
     */
    public static  void toWebGame(String gameName){
        final AppActivity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, SoulWebView.class);
            intent.putExtra("web_game_name",gameName);
            startActivityWithAdClickCheck(activity, intent);
        });

    }

    /**
     * The URL string becomes PrivacyActivity's intent data as given; Uri.parse does not check that
     * it is well formed.
     */
    public static void showPrivacy(String url) {
        final AppActivity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, PrivacyActivity.class);
            intent.setData(Uri.parse(url));
            startActivityWithAdClickCheck(activity, intent);
        });
    }

    /**
     * Builds a mailto: URI from the raw address and wraps it in a chooser with a fixed title, so
     * the user picks the mail app.
     */
    public static void showEmail(String email) {
        final AppActivity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"+email));
            startActivityWithAdClickCheck(activity, Intent.createChooser(intent, "Select email application."));
        });
    }

    /**
     * The game-center calls are queued on the UI thread; submitScore passes leaderboardId and
     * score unchanged.
     */
    public static void signInGameCenter(){
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulGameCenter.getInstance().startSignInIntent();
        });
    }

    public static void signOutGameCenter(){
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulGameCenter.getInstance().signOut();
        });
    }

    public static void submitScore(String leaderboardId ,int score){
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulGameCenter.getInstance().submitScore(leaderboardId,score);
        });
    }

    /**
     * Vibrates for 300 milliseconds, called directly on the caller's thread.
     */
    public static void vibrate(){
        Log.e("SoulSdk","vibrate");
        Vibrator vibrator = (Vibrator)SDKWrapper.getInstance().getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }

    public static void sharegame() throws IOException {
        SoulShare.sharegame();
    }

    /**
     * Opens the AppLovin mediation debugger directly, without runOnUiThread, unlike the ad calls
     * above.
     */
    public static void on_test_max(){
        final Activity activity = SDKWrapper.getInstance().getActivity();
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }


    /**
     * Expects a JSON object that maps event names to parameter objects. For example,
     * {"level_end":{"levels":"3","result":"win"}} reports level_end with levels=3.0 and
     * result=win. Parsing and each DataAgent.reportEvent call happen on the UI thread.
     */
    public static void on_event_eas(String values) {
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {

                    JsonObject paraBasicObject = JsonParser.parseString(values).getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> paraBasicMap = paraBasicObject.entrySet();
                    String eventKey = "";
                    // Each top-level key is reported as its own event, with its own parameters.
                    for (Map.Entry<String, JsonElement> entry : paraBasicMap) {
                        Map<String, Object> resultMap = new HashMap<>();
                        eventKey = entry.getKey();
                        System.out.println("YF_LOG:【埋点 YF】" + eventKey);
                        // The value is re-parsed from its JSON text and must itself be an object;
                        // otherwise getAsJsonObject throws, and the remaining events are not
                        // reported.
                        JsonObject paraDetailObject = JsonParser.parseString(entry.getValue().toString()).getAsJsonObject();
                        Set<Map.Entry<String, JsonElement>> paraDetailMap = paraDetailObject.entrySet();
                        for (Map.Entry<String, JsonElement> paraDetailEntry : paraDetailMap) {
                            // Every double quote is stripped from the value's JSON text. So "3"
                            // becomes 3, an empty string becomes empty and is skipped, and a
                            // nested object is kept as text without its quotes.
                            String paraValue = paraDetailEntry.getValue().toString().replace("\"", "");
                            if(paraValue.length()>0){
                                String paraKey = paraDetailEntry.getKey();
                                // Only levels, time_cost and amount are sent as numbers; a
                                // non-numeric value under one of them throws NumberFormatException
                                // and stops the rest of the batch.
                                if ((paraKey.equals("levels") || paraKey.equals("time_cost") || paraKey.equals("amount"))) {
                                    Double newValue = Double.parseDouble(paraValue);
                                    resultMap.put(paraDetailEntry.getKey(), newValue);
                                    System.out.println("YF_LOG:【埋点 YF 参数】" + paraDetailEntry.getKey() + "====>" + newValue);

                                } else {
                                    resultMap.put(paraDetailEntry.getKey(), paraValue);
                                    System.out.println("YF_LOG:【埋点 YF 参数】" + paraDetailEntry.getKey() + "====>" + paraValue);
                                }
                            }

                        }
                        // Because it is put last, this pay_channel replaces any pay_channel
                        // parameter given in the JSON.
                        if(eventKey.equals("pay_click")){
                            // Added after this key's parameters.
                            resultMap.put("pay_channel", "Google");
                        }
                        DataAgent.reportEvent(eventKey, resultMap);
                    }
        });
    }

    /**
     * Sets one user property, typed by key. is_debug and cheat_player store true whatever values
     * holds, and hd_uid stores values as text. Any other key must hold a number, for example
     * ("coins","120") stores 120.0; otherwise parseDouble throws on the UI thread.
     */
    public static void on_user_eas(String key, String values) {
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
                HashMap<String, Object> userMap = new HashMap<>();
                System.out.println("YF_LOG:【埋点 YF】" + key);
                if (key.equals("is_debug")) {
                    userMap.put(key, true);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + "true");
                } else if (key.equals("hd_uid")) {
                    userMap.put(key, values);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + values);
                } else if (key.equals("cheat_player")) {
                    userMap.put(key, true);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + values);
                } else {
                    Double newValue = Double.parseDouble(values);
                    userMap.put(key, newValue);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + newValue);
                }
                DataAgent.reportUserSet(userMap);
        });
    }

    /**
     * Follows the same key rules as on_user_eas, except that cheat_player has no branch here and
     * is parsed as a number; the map goes to reportUserSetOnce.
     */
    public static void on_user_Once_eas(String key, String values) {
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
                HashMap<String, Object> userMap = new HashMap<>();
                System.out.println("YF_LOG:【埋点 YF】" + key);
                if (key.equals("is_debug")) {
                    userMap.put(key, true);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + "true");
                } else if (key.equals("hd_uid")) {
                    userMap.put(key, values);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + values);
                } else {
                    Double newValue = Double.parseDouble(values);
                    userMap.put(key, newValue);
                    System.out.println("YF_LOG:【埋点 YF 参数】" + "====>" + newValue);
                }
                DataAgent.reportUserSetOnce(userMap);
        });
    }

    /**
     * Queries Settings.Secure.ANDROID_ID through the content resolver on every call; nothing is
     * cached.
     */
    public static String getAdid(){
        return Settings.Secure.getString(
                SDKWrapper.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
    }

    // Starts the activity after reporting the intent for ad click detection; null intents are ignored
    public static void startActivityWithAdClickCheck(AppActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
        // The log line above is written on every call; only the ad-click report and the start are
        // skipped when intent is null.
        if (intent == null) {
            return;
        }
        // The report is made before startActivity, so it happens even if the start then throws.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

}
