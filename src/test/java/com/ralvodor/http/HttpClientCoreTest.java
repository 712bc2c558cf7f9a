/*
 * Checks HttpClient against a local BackendServer, whose teacher_update handler returns the params
 * it parsed under "got". setUp starts the server, registers that handler and stores openid u42.
 * Each test then writes the http_base_url preference and sends a request with a Reply. await idles
 * the main looper until the callback runs. The tests show which fields reach the server and how
 * success and failure come back.
 */
package com.ralvodor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import base.app.util.PreferenceUtils;

/**
 * HttpClient against the backend stand-in: the http_base_url preference points requests at it,
 * the params go as a JSON body, and the reply comes back on the main thread with its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientCoreTest {

    private BackendServer server;
    private Context context;

    /** What a callback got: tag, body or error, and whether it ran on the main thread. */
    static class Reply implements ResponseCallback {
        /**
         * done is set last in finish, so await stops only after tag, body or error and onMain are
         * filled in.
         */
        int tag;
        String body;
        Throwable error;
        boolean onMain;
        boolean done;

        @Override
        public void onSuccess(int tag, String body) {
            this.tag = tag;
            this.body = body;
            finish();
        }

        @Override
        public void onFailure(int tag, Throwable e) {
            this.tag = tag;
            this.error = e;
            finish();
        }

        private void finish() {
            // Robolectric's main looper is paused, so true means the client posted the callback to
            // it rather than running it on its worker thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = BackendServer.start("{}");
        // Echoes the body it got, so the test sees what was sent.
        server.handle(context.getString(R.string.teacher_update), (params, data) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("errcode", 0);
            reply.add("got", params);
            return reply;
        });
        PreferenceUtils.putString("openid", "u42");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Replies run only when the main looper idles, so this idles it every 5 ms for up to 10 s and
     * fails with "no reply" if no callback came.
     */
    private static void await(Reply reply) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no reply", reply.done);
    }

    @Test
    public void replyArrivesOnMainThreadWithTagFromPreferredBaseUrl() throws Exception {
        // Before the preference is written, getBaseUrl falls back to the http_base_url resource.
        // The put just after it redirects later requests without rebuilding the singleton.
        assertEquals(context.getString(R.string.http_base_url), HttpClient.getInstance().getBaseUrl());
        PreferenceUtils.putString("http_base_url", server.baseUrl());

        RequestParams params = new RequestParams();
        params.put("pageNo", 2);
        params.put("name", "大班");
        Reply reply = new Reply();
        // The tag is a string resource id. It names the endpoint, whose handler was registered
        // under the same string, and it comes back unchanged in the callback.
        HttpClient.getInstance().request(R.string.teacher_update, params, reply);
        assertFalse("delivered before the main looper ran", reply.done);
        await(reply);

        assertTrue(reply.onMain);
        assertEquals(R.string.teacher_update, reply.tag);
        JsonObject got = JsonParser.parseString(reply.body).getAsJsonObject().getAsJsonObject("got");
        assertEquals(2, got.get("pageNo").getAsInt());
        assertEquals("大班", got.get("name").getAsString());
        // Default params carry the logged-in user.
        assertEquals("u42", got.get("openid").getAsString());

        Reply plain = new Reply();
        // RequestParams(false) leaves out the default params, so the echoed body has no openid;
        // post is checked through the same echo.
        HttpClient.getInstance().post(R.string.teacher_update, new RequestParams(false), plain);
        await(plain);
        got = JsonParser.parseString(plain.body).getAsJsonObject().getAsJsonObject("got");
        assertNull(got.get("openid"));
    }

    @Test
    public void failureArrivesWithTagAndShowsErrorUnlessTurnedOff() throws Exception {
        PreferenceUtils.putString("http_base_url", server.baseUrl());
        // With the server stopped, the next requests fail to connect; nulling it makes tearDown
        // skip a second stop.
        server.stop();
        server = null;

        Reply reply = new Reply();
        // Null params are accepted. The failure still arrives on the main thread with its tag, and
        // by default it shows the http_error toast.
        HttpClient.getInstance().request(R.string.teacher_update, null, reply);
        await(reply);
        assertTrue(reply.onMain);
        assertEquals(R.string.teacher_update, reply.tag);
        assertNotNull(reply.error);
        assertEquals(context.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast so the count below sees only what the quiet request showed.
        ShadowToast.reset();
        RequestParams quiet = new RequestParams();
        quiet.setShowError(false);
        Reply silent = new Reply();
        HttpClient.getInstance().request(R.string.teacher_update, quiet, silent);
        await(silent);
        assertNotNull(silent.error);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
