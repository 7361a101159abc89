/*
 * Builds endpoint URLs from SdkConfig and runs GET and POST requests on a shared pool of worker
 * threads. get and post queue executeAsync, whose task calls send. send opens an
 * HttpURLConnection, optionally gzips and Base64-encodes the body, writes it and reads the reply.
 * notifyResult then routes the HttpResponse to the callback by status, on the pool thread rather
 * than the caller's. The URL helpers pick mainland or other hosts from SdkConfig.inland and return
 * null for an unknown type.
 */
package com.talmetec.cache;

import com.b.a.tracking.SdkConfig;
import com.talmetec.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class HttpRequester {

    /**
     * Read once, when the class initializes, to size executor; changing it later does not resize
     * the pool.
     */
    public static int threadCount = 8;
    private static final ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    public static void get(String url, Map<String, String> headers, String body, boolean encrypted, HttpCallback callback) {
        executeAsync("GET", url, headers, body, encrypted, callback);
    }


    public static void post(String url, Map<String, String> headers, String body, boolean encrypted, HttpCallback callback) {
        executeAsync("POST", url, headers, body, encrypted, callback);
    }

    public interface HttpCallback {
        void onSuccess(HttpResponse response);
        void onFailure(HttpResponse response);
    }

    /**
     * When send fails before a status is read, statusCode stays 0 and body stays null, and error
     * holds the exception message, which may itself be null.
     */
    public static class HttpResponse {
        public int statusCode;
        public String body;
        public String error;
    }

    /**
     * Returns null for an unknown type, and type must not be null. uri is used only by CONFIG and
     * FID. Data types append userKey, and environment 0 swaps in the test endpoint.
     */
    public static String getCnUrl(String type, String uri){
        String baseUrl = null;
        if (type.equals("CONFIG")){
            baseUrl = "https://config.sdk-cn.example/sapi/v5/config/" + uri;
        }else if (type.equals("V5DATA")){
            baseUrl = SdkConfig.primaryTrackUrlCn;
            if (SdkConfig.getInstance().environment == 0){
                baseUrl = "https://log5.sdk-cn.example/track/test/";
            }
            // The test override happens before the append, so with environment 0 and userKey abc
            // the URL ends in /track/test/abc.
            baseUrl = baseUrl + SdkConfig.getInstance().userKey;
        }else if (type.equals("V3DATA")){
            baseUrl = SdkConfig.primaryTrackV2Url;
            if (SdkConfig.getInstance().environment == 0){
                baseUrl = "https://log3.sdk.example/track/test/";
            }
            baseUrl = baseUrl + SdkConfig.getInstance().userKey;
        }else if (type.equals("FID")){
            baseUrl = "https://config.sdk-cn.example/sapi/v5/1/" + uri;
        }
        Logger.debug("http request getUrlForAppid_Inland url TYPE:" + type + " URL:" + baseUrl);
        return baseUrl;
    }
    public static String getComUrl(String type, String uri){
        String baseUrl = null;
        // When inland, the whole choice is handed to getCnUrl, which does its own logging; a null
        // type fails in equals on either path.
        if (SdkConfig.getInstance().inland) {
            baseUrl = getCnUrl(type,uri);
        }else{
            if (type.equals("CONFIG")) {
                baseUrl = "https://config.sdk.example/sapi/v5/config/" + uri;
            } else if (type.equals("V5DATA")) {
                baseUrl = SdkConfig.primaryTrackUrl;
                if (SdkConfig.getInstance().environment == 0) {
                    baseUrl = "https://log5.sdk.example/track/test/";
                }
                baseUrl = baseUrl + SdkConfig.getInstance().userKey;
            } else if (type.equals("V3DATA")) {
                baseUrl = SdkConfig.primaryTrackV2Url;
                if (SdkConfig.getInstance().environment == 0) {
                    baseUrl = "https://log3.sdk.example/track/test/";
                }
                baseUrl = baseUrl + SdkConfig.getInstance().userKey;
            } else if (type.equals("FID")){
                baseUrl = "https://config.sdk.example/sapi/v5/1/" + uri;
            }
            Logger.debug("http request getUrlForappid com url TYPE:" + type  + " URL:" + baseUrl);
        }
        return baseUrl;
    }
    public static String getRegUrl(String type) {
        String baseUrl = null;
        // Only REG maps to a URL; any other type returns null.
        if (SdkConfig.getInstance().inland){
            baseUrl = getRegUrlCn(type);
        }else{
            if (type.equals("REG")){
                baseUrl = "https://region.sdk.example/egs";
            }
            Logger.debug("http request getUrl url TYPE:" + type + " URL:" + baseUrl);
        }
        return baseUrl;
    }

    public static String getRegUrlCn(String type){
        String baseUrl = null;
        if (type.equals("REG")){
            baseUrl = "https://region.sdk-cn.example/egs";
        }
        Logger.debug("http request getUrl_For url TYPE:" + type + " URL:" + baseUrl);
        return baseUrl;
    }

    private static void executeAsync(String method, String url, Map<String, String> headers, String body, boolean encrypted, HttpCallback callback) {
        // submit wraps the task in a Future that nobody reads, so an exception thrown by a
        // callback is held there and not reported.
        executor.submit(() -> {
            notifyResult(method, url, headers, body, encrypted, callback);
        });
    }

    private static void notifyResult(String method, String url, Map<String, String> headers, String body, boolean encrypted, HttpCallback callback){
        HttpResponse response = send(method, url, headers, body, encrypted);
        // Any 2xx status counts as success; a failed send leaves statusCode 0 and so goes to
        // onFailure.
        if (response.statusCode >= 200 && response.statusCode < 300) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response);
        }
    }
    private static HttpResponse send(String method, String urlStr, Map<String, String> headers, String body, boolean encrypted) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;
        InputStream is = null;

        try {
            // A malformed or null urlStr throws here and ends in the catch below, with only error
            // set.
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);

            // Output is enabled for POST and for any request that carries a body.
            if ("POST".equals(method) || null != body) {
                conn.setDoOutput(true);
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (null != body) {
                // The encrypted flag only selects gzip compression plus Base64 through gzipEncode;
                // nothing else is done to the body.
                if (encrypted) {
                    body = gzipEncode(body);
                }
                byte[] bytes = body.getBytes("utf-8");
                // The length counts encoded bytes, not characters: "é" is one character but two
                // UTF-8 bytes, so body.length() would declare too short a body.
                conn.setFixedLengthStreamingMode(bytes.length);
                os = conn.getOutputStream();
                bos = new BufferedOutputStream(os);
                bos.write(bytes);
                bos.flush();
            }

            // getResponseCode blocks for the status line, bounded by the 30 s timeouts set above.
            int code = conn.getResponseCode();
            // getInputStream throws for an error status (FileNotFoundException for 404 and 410).
            // The error stream still carries the server's body, and is null when there is none.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
            }
            // With no stream at all, an empty one is read, so body becomes "" rather than null.
            if (is == null) is = new ByteArrayInputStream(new byte[0]);

            byte[] data = readAll(is);
            is.close();
            String result = new String(data, "utf-8");

            response.statusCode = code;
            response.body = result;
            return response;

        } catch (Exception e) {
            // Every failure, including timeouts and I/O errors on write or read, ends here, with
            // statusCode left at 0.
            response.error = e.getMessage();
            return response;
        } finally {
            // Runs on every path and closes whatever was opened; a repeated close after the
            // success path is only logged if it throws.
            closeQuietly(bos, os, is, conn);
        }
    }

    // Gzip-compresses the content and returns it Base64-encoded.
    public static String gzipEncode(String content) throws IOException {
        // The capacity is only an initial size taken from the uncompressed byte count, and the
        // buffer grows if needed. Both getBytes calls use the platform default charset.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(content.getBytes().length);
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(content.getBytes());
        // close writes the gzip trailer, so reading bos before it would give truncated data.
        gzip.close();
        byte[] b = bos.toByteArray();
        bos.close();
        return new String(Base64Encoder.encode(b));
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads in chunks of up to 8 KB until end of stream; a 20,000-byte reply could arrive as
        // 8192, 8192 and 3616 bytes.
        while ((len = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
        return output.toByteArray();
    }

    private static void closeQuietly(BufferedOutputStream bos, OutputStream os, InputStream is, HttpURLConnection conn) {
        // bos is closed before os because it wraps os and may flush into it; each close is guarded
        // so one failure does not skip the rest.
        if (bos != null) {
            try { bos.close(); } catch (Exception e) { Logger.warn(e.getMessage());}
        }
        if (os != null) {
            try { os.close(); } catch (Exception e) { Logger.warn(e.getMessage());}
        }
        if (is != null) {
            try { is.close(); } catch (Exception e) { Logger.warn(e.getMessage());}
        }
        if (conn != null) {
            try { conn.disconnect(); } catch (Exception e) { Logger.warn(e.getMessage());}
        }
    }


}
