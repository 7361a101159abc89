/*
 * One blocking form POST over HttpURLConnection; it has to be called off the main thread, where
 * Android forbids network calls.
 */
package org.cocos2dx.javascript.Soul;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SoulHttp {

    /**
     * Posts the fields as an url-encoded form and returns the answer's body.
     */
    public static String postFormData(String url, Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Keys and values are URL-encoded as UTF-8, so {"a b":"x&y"} becomes a+b=x%26y; a null
            // value is sent as the text null.
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body's byte length is known in advance, so it is streamed with that fixed
            // Content-Length instead of being buffered first.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // A status of 400 or above reads the error stream, so the caller gets the server's
            // error body instead of an IOException; when that stream is null, the result is "".
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs even when a step throws, so the connection is always released.
            conn.disconnect();
        }
    }
}
