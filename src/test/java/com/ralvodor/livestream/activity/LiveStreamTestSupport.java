package com.ralvodor.livestream.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.livestream.device.CameraPushDevice;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import base.app.util.PreferenceUtils;

/** Backend, login and streaming-screen helpers of the live tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveStreamTestSupport {
    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    ActivityController<LiveStreamingTeacherActivity> controller;
    LiveStreamingTeacherActivity live;

    @Before
    public void startBackend() {
        server = BackendServer.start("{live:{tvs:[{id:7,kindergartenId:'k1',name:'大班'},"
                + "{id:8,kindergartenId:'k1',name:'电脑',mobile:false},{id:9,kindergartenId:'k2',name:'小班'}]}}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        PreferenceUtils.putBoolean("hasLogin", true);
        PreferenceUtils.putString("openid", "t1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopBackend() {
        CameraPushDevice.setUplinkKbps(Integer.MAX_VALUE);
        if (controller != null && !live.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
        }
    }

    void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            settle();
        }
        assertTrue(condition.call());
    }

    LiveStreamCreateBean addProgramme(String name) throws Exception {
        final String[] body = new String[1];
        new TvApiImpl().addProgramme(7, name, new HttpCallback() {
            @Override
            public void onSuccess(int tag, String reply) {
                body[0] = reply;
            }
        });
        await(() -> body[0] != null);
        return JsonUtils.fromJson(body[0], LiveStreamCreateBean.class);
    }

    static LiveStreamConfig config(String sdk) {
        LiveStreamConfig config = new LiveStreamConfig();
        config.liveSDK = sdk;
        return config;
    }

    Intent intent(LiveStreamCreateBean bean, LiveStreamConfig config) {
        return new Intent(app, LiveStreamingTeacherActivity.class).putExtra("LIVE_STREAM_CREATE_BEAN", bean)
                .putExtra("LIVE_STREAM_CONFIG", config).putExtra("LIVE_STREAM_TV_ID", 7)
                .putExtra("LIVE_STREAM_PROGRAMME_NAME", "Math class").putExtra("kindergartenname", "阳光幼儿园");
    }

    void open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(LiveStreamingTeacherActivity.class, intent).setup();
        live = controller.get();
        settle();
    }

    LiveStreamContracts.LiveStreamPresenter presenter() {
        return ((LiveStreamingActivity) live).presenter;
    }

    String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    /** The programme's status on the backend, null when deleted. */
    String status(String id) {
        for (Object e : server.data().getAsJsonObject("live").getAsJsonArray("programmes")) {
            if (id.equals(((JsonObject) e).get("programmeId").getAsString())) {
                return ((JsonObject) e).get("status").getAsString();
            }
        }
        return null;
    }
}
