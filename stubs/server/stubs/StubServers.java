/*
 * Serves every HTTPS path from a single handler that picks its answer by path prefix, and answers
 * SNTP on a separate daemon thread. start does its work only once per JVM. The handler threads
 * fill the public lists, which callers read directly or poll through awaitEvent and named. The
 * counts in settings such as fail.uploads or fid.cut are decremented by take, so only that many
 * following answers go wrong.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tracking, config, region and crash-report servers and the SNTP servers that the
 * code names (stubs/hosts maps them all to 127.0.0.1): HTTPS on 127.0.0.1:443 with the build's
 * self-signed certificate, SNTP on UDP 127.0.0.1:123. Answers are computed from the request and
 * from the settings (stubs/settings.properties); what arrives is kept and printed.
 */
public final class StubServers {
    public static final Properties settings = new Properties();
    /** Every event of every upload the V5 and V3 endpoints accepted, with "__path" added. */
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** The md5 of each V5 upload attempt, in order, accepted or not. */
    public static final List<String> uploadAttempts = new CopyOnWriteArrayList<>();
    /** The form fields of each crash report. */
    public static final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<>();
    private static final Map<String, String> fids = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        try (InputStream in = new FileInputStream("stubs/settings.properties")) {
            settings.load(in);
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stubs.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stub-https")));
        https.createContext("/", StubServers::handle);
        https.start();
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 123));
        daemon(() -> sntp(udp), "stub-sntp").start();
    }

    /** Waits up to the timeout for an accepted event that matches. */
    public static JsonObject awaitEvent(Predicate<JsonObject> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (JsonObject event : events) {
                if (match.test(event)) return event;
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public static Predicate<JsonObject> named(String name) {
        return e -> name.equals(text(e, "__event_name")) || name.equals(text(e, "__data_type"));
    }

    public static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String last = path.substring(path.lastIndexOf('/') + 1);
        System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
        int status = 200;
        String answer;
        if (path.startsWith("/sapi/v5/config/")) {
            answer = "{\"strategy\":" + settings.getProperty("strategy", "{}") + "}";
        } else if (path.startsWith("/sapi/v5/1/")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String did = text(request, "did");
            if (take("fail.fid")) {
                status = 500;
                answer = "refused";
            } else if (did == null || !md5(did + last + "eas" + "1").equals(text(request, "sign"))) {
                status = 403;
                answer = "bad sign";
            } else if (take("fid.missing")) {
                answer = "{\"appid\":\"" + last + "\"}";
            } else {
                answer = "{\"fid\":\"" + fids.computeIfAbsent(did, d -> UUID.randomUUID().toString().replace("-", ""))
                        + "\",\"appid\":\"" + last + "\"}";
                if (take("fid.cut")) answer = answer.substring(0, answer.length() / 2);
            }
        } else if (path.equals("/egs")) {
            answer = settings.getProperty("region", "");
        } else if (path.startsWith("/track/app/") || path.startsWith("/track/test/")) {
            // utc#count::lastMd5::md5#events
            String[] parts = body.split("#", 3);
            String[] head = parts.length == 3 ? parts[1].split("::") : new String[0];
            String md5 = head.length == 3 ? head[2] : "";
            uploadAttempts.add(md5);
            if (take("fail.uploads")) {
                status = 500;
                answer = "refused";
            } else {
                status = keep(path, md5, parts.length == 3 ? parts[2] : "");
                answer = status == 200 ? "ok" : "bad md5";
            }
        } else if (path.startsWith("/track/v2/")) {
            // utc#md5#events
            String[] parts = body.split("#", 3);
            status = parts.length == 3 ? keep(path, parts[1], parts[2]) : 400;
            answer = status == 200 ? "ok" : "bad md5";
        } else if (path.equals("/api/client/exception")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].isEmpty()) continue;
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            crashReports.add(form);
            System.out.println("[stub] crash report " + form);
            answer = "ok";
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Counts one down from the setting that says how many of the next answers go wrong; true while any were left. */
    private static boolean take(String setting) {
        int left = Integer.parseInt(settings.getProperty(setting, "0"));
        if (left > 0) settings.setProperty(setting, String.valueOf(left - 1));
        return left > 0;
    }

    private static int keep(String path, String md5, String batch) {
        if (!md5(batch).equals(md5)) return 400;
        JsonArray array = JsonParser.parseString(batch).getAsJsonArray();
        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject event = e.getAsJsonObject();
            event.addProperty("__path", path);
            kept.add(event);
            System.out.println("[stub] event " + event);
        }
        events.addAll(kept);
        return 200;
    }

    private static void sntp(DatagramSocket udp) {
        byte[] buf = new byte[48];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                long now = System.currentTimeMillis() + Long.parseLong(settings.getProperty("ntp.offset.ms", "0"));
                byte[] out = new byte[48];
                // Receive and transmit time are the same clock reading shifted by ntp.offset.ms,
                // while the reference timestamp, root delay and root dispersion stay zero, unlike
                // a real NTP server, which fills all of them.
                out[0] = 0x1C; // version 3, server mode
                out[1] = 1;
                System.arraycopy(buf, 40, out, 24, 8); // originate = the client's transmit time
                ntpTime(out, 32, now);
                ntpTime(out, 40, now);
                udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void ntpTime(byte[] buf, int at, long ms) {
        long seconds = ms / 1000 + 2208988800L;
        long fraction = (ms % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buf[at + i] = (byte) (seconds >> (24 - 8 * i));
            buf[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
