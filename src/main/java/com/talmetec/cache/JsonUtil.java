package com.talmetec.cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Copies every key of source into dest, replacing what dest had. A Date goes in as text in the
     * given zone.
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest, TimeZone timeZone) throws JSONException {
        Iterator<String> keys = source.keys();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone);
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            if (value instanceof Date) {
                dest.put(key, format.format((Date) value));
            } else {
                dest.put(key, value);
            }
        }
    }
}
