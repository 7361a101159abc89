/*
 * Keeps a string key-value map in memory and mirrors it into CacheStore slot 1 as JSON shaped
 * {"cachmap":[{"k":...,"v":...}]}. getInstance creates the singleton and loads that slot once;
 * after that, the static get and put work on it. Before then, get returns "" and put does nothing.
 * Each write saves the whole map again.
 */
package com.talmetec.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.talmetec.sdk.tracking.upload.CacheStore;
import com.talmetec.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbCache {

    private HashMap<String, String> cache = new HashMap<>();
    private CacheStore database = null;
    private static DbCache instance;


    DbCache(){

    }

    public static DbCache getInstance(Context context){
        if(instance == null){
            instance = new DbCache();
            instance.init(context);
        }
        return instance;
    }

    /**
     * A missing key yields null from read, unlike the "" returned before any instance exists.
     */
    public static String get(String key){
        if(instance!=null)
            return instance.read(key);
        return "";
    }

    public static void put(String key, String value){
        if(instance!=null)
            instance.write(key,value);
    }


    public void init(Context context){
        database = CacheStore.getInstance(context);
        try {
            String cacheMap = database.load(1);
            if(!StringUtil.isEmpty(cacheMap)){
                JSONArray arr =  new JSONObject(cacheMap).optJSONArray("cachmap");
                loadFromJson(arr);
                Logger.info("DBCachUtil 初始化获取数据库中缓存保存到map "+arr.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String read(String key){
        return cache.get(key);
    }

    public void write(String key,  String value){
        cache.put(key,value);
        persist();
    }

    public void loadFromJson(JSONArray arr){
        try {
            for(int i=0;i<arr.length();i++) {
                // Each element is read as a string and parsed again. A JSONException stops the
                // loop, so entries after a bad one are not loaded, while earlier ones stay.
                JSONObject jo = new JSONObject(arr.getString(i));
                String key = jo.has("k") ? jo.getString("k"):"";
                String value = jo.has("v") ? jo.getString("v"):"";

                // Entries with an empty or absent key are skipped, and an absent value is stored
                // as "".
                if(!StringUtil.isEmpty(key) && cache != null){
                    cache.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the full array from every entry on each call, so the cost grows with the map size.
     * putOpt leaves out "v" for a null value, which loadFromJson reads back as "".
     */
    public void persist(){
        if(cache == null){
            return;
        }
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, String> entry : cache.entrySet()) {
            System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());
            JSONObject jo = new JSONObject();
            try {
                jo.putOpt("k",entry.getKey());
                jo.putOpt("v",entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(jo);
        }
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("cachmap",arr);
            database.save(1,jo.toString());
            Logger.info("当前保存所有缓存数据到数据库"+jo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
