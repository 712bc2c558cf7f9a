package com.ralvodor.livestream.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.livestream.device.CameraPushDevice;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.tracker.manager.TrackManager;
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
    Application app;
    BackendServer server;
    ActivityController<LiveStreamingTeacherActivity> controller;
    LiveStreamingTeacherActivity live;

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start("{live:{tvs:[{id:7,kindergartenId:'k1',name:'大班',cover:'http://img.localhost/c.png'},"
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

    void settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void idle(long ms) {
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
        LiveStreamCreateBean bean = JsonUtils.fromJson(body[0], LiveStreamCreateBean.class);
        bean.data.kindergartenName = "阳光幼儿园";
        return bean;
    }

    static LiveStreamConfig config(String sdk) {
        LiveStreamConfig config = new LiveStreamConfig();
        config.liveSDK = sdk;
        config.mainColor = "#FF8800";
        return config;
    }

    Intent intent(LiveStreamCreateBean bean, LiveStreamConfig config) {
        return new Intent(app, LiveStreamingTeacherActivity.class).putExtra("LIVE_STREAM_CREATE_BEAN", bean)
                .putExtra("LIVE_STREAM_CONFIG", config).putExtra("kindergartenname", "阳光幼儿园");
    }

    void open(Intent intent) {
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

    String title() {
        return ((TextView) ((ViewGroup) live.findViewById(R.id.statusBar)).getChildAt(0)).getText().toString();
    }

    /** The programme as the backend holds it, null when deleted. */
    JsonElement programme(String id) {
        for (JsonElement e : server.data().getAsJsonObject("live").getAsJsonArray("programmes")) {
            if (id.equals(e.getAsJsonObject().get("programmeId").getAsString())) {
                return e;
            }
        }
        return null;
    }

    String tracked() {
        TrackManager.getInstance().flushEvents();
        settle();
        return String.valueOf(server.data().get("track"));
    }
}
