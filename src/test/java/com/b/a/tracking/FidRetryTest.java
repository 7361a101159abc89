/*
 * Exercises FidRequester and HttpRequester against the stub servers. A single refusal of the FID
 * request is retried until a FID is obtained. Answers with a missing or cut-off fid, direct or
 * after a refusal, are reported as errors. The FID stays the same in AppTracker and in shared
 * preferences. The second test checks that failure callbacks carry the server's status and body,
 * and that a GET with a body is answered.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.cache.FidRequester;
import com.talmetec.cache.HttpRequester;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** The FID request: a refused request is retried once, a broken answer is reported, and the FID is kept per app. */
@RunWith(RobolectricTestRunner.class)
public class FidRetryTest {
    @Test
    public void refusedFidRequestIsRetriedAndBrokenAnswersReported() throws Exception {
        StubServers.start();
        StubServers.settings.setProperty("fail.fid", "1");
        Harness.start(Harness.FAST, new ArrayList<>());
        // The setting is back to "0", which shows that the stub's single refusal was used up and
        // start still got a FID through the retry.
        assertEquals("0", StubServers.settings.getProperty("fail.fid"));
        String fid = AppTracker.getInstance("animalrescue").fid;
        Thread.sleep(1000);

        // an answer without its fid or cut off, first and on the retry after a refusal
        String[][] faults = {{"fid.missing"}, {"fid.cut"}, {"fail.fid", "fid.missing"}, {"fail.fid", "fid.cut"}};
        for (String[] fault : faults) {
            for (String setting : fault) StubServers.settings.setProperty(setting, "1");
            String answer = requestFid();
            // Every faulty case must reach onError; the answer is shown as the assertion message
            // when it fails.
            assertTrue(answer, answer.startsWith("error"));
        }
        // Once the faults are used up, a new request returns the FID obtained at start.
        assertEquals(fid, requestFid());
        assertEquals(fid, AppTracker.getInstance("animalrescue").fid);
        // The FID is stored per app under __fid_ followed by the app id.
        assertEquals(fid, RuntimeEnvironment.getApplication().getSharedPreferences("talmetec_sdk", 0)
                .getString("__fid_animalrescue", null));
    }

    @Test
    public void requesterReportsTheServersStatusAndSendsABodyWithGet() throws Exception {
        StubServers.start();
        StubServers.settings.setProperty("fail.fid", "1");
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        HttpRequester.HttpCallback callback = new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(HttpRequester.HttpResponse response) {
                answers.add(response.statusCode + " " + response.body);
            }

            @Override
            public void onFailure(HttpRequester.HttpResponse response) {
                answers.add("failure " + response.statusCode + " " + response.body);
            }
        };
        HttpRequester.post("https://config.sdk.example/sapi/v5/1/animalrescue", null, "{}", false, callback);
        // A refused request reaches onFailure with its status 500 and body "refused", not a
        // generic error.
        assertEquals("failure 500 refused", answers.poll(20, TimeUnit.SECONDS));
        HttpRequester.get("https://region.sdk.example/egs", null, "{}", false, callback);
        // A GET that carries the body "{}" still reaches the region stub, which answers 200 with
        // the region.
        assertEquals("200 US", answers.poll(20, TimeUnit.SECONDS));
    }

    /**
     * Asks for a FID and waits up to 20 s for either callback. On a timeout, String.valueOf turns
     * the null from poll into "null", which fails the startsWith("error") check.
     */
    private static String requestFid() throws InterruptedException {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        FidRequester.requestFid("animalrescue", "test", new FidRequester.FidCallback() {
            @Override
            public void onSuccess(String fid) {
                answers.add(fid);
            }

            @Override
            public void onError(String error) {
                answers.add("error: " + error);
            }
        });
        return String.valueOf(answers.poll(20, TimeUnit.SECONDS));
    }
}
