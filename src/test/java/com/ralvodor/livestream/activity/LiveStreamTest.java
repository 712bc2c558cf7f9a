/*
 * Exercises teacher live streaming against a BackendServer seeded with three TVs. It covers
 * programme creation through TvApiImpl, resuming a cached session from the main screen, and the
 * streaming activity's overlay, timer, network tips and exit rules. It also covers sharing before
 * going live and the create form. startBackend stores the server URL, logs in as t1 and grants
 * camera and microphone. Tests then open LiveStreamingTeacherActivity with an intent built from a
 * created programme and move time with idle. The server's live.programmes array records each
 * programme's status, and LiveStreamCache keeps the local session under openid t1.
 */
package com.ralvodor.livestream.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.livestream.PermissionChecker2;
import com.ralvodor.livestream.activity.business.ui.LiveCreateView;
import com.ralvodor.livestream.activity.business.utils.LiveStreamCache;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.livestream.device.CameraPushDevice;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamEndActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import base.app.util.PreferenceUtils;

/** Live streaming from the app's start against the backend stand-in, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    ActivityController<LiveStreamingTeacherActivity> controller;
    LiveStreamingTeacherActivity live;

    @Before
    public void startBackend() {
        // TVs 7 and 8 belong to k1, with 8 marked mobile:false, and TV 9 belongs to k2.
        // tvListSendsTheMobileFlag relies on this mix, and addProgramme always uses TV 7.
        server = BackendServer.start("{live:{tvs:[{id:7,kindergartenId:'k1',name:'大班'},"
                + "{id:8,kindergartenId:'k1',name:'电脑',mobile:false},{id:9,kindergartenId:'k2',name:'小班'}]}}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        PreferenceUtils.putBoolean("hasLogin", true);
        PreferenceUtils.putString("openid", "t1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopBackend() {
        // The uplink limit is a static device setting, so a throttled value would carry into later
        // tests. The activity is torn down only if the test has not already destroyed it.
        CameraPushDevice.setUplinkKbps(Integer.MAX_VALUE);
        if (controller != null && !live.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    void settle() throws InterruptedException {
        // Ends after three consecutive passes, 20 ms apart, with no pending request. A new request
        // resets the count, and there is no upper bound.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
        }
    }

    void idle(long ms) throws InterruptedException {
        // idleFor advances the paused looper's clock and runs the delayed tasks due in that span,
        // which is how the timer and the tip timeouts move without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    void await(Callable<Boolean> condition) throws Exception {
        // Allows up to 200 settle rounds and then asserts, so a condition that never becomes true
        // fails instead of looping forever.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            settle();
        }
        assertTrue(condition.call());
    }

    String call(Consumer<HttpCallback> request) throws Exception {
        final String[] body = new String[1];
        // Only onSuccess stores the body, so a failed request leaves it null and await fails after
        // its rounds.
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(int tag, String reply) {
                body[0] = reply;
            }
        });
        await(() -> body[0] != null);
        return body[0];
    }

    LiveStreamCreateBean addProgramme(String name) throws Exception {
        // Every programme is created on TV 7, and the raw reply is parsed into the create bean
        // that the intents carry.
        return JsonUtils.fromJson(call(cb -> new TvApiImpl().addProgramme(7, name, cb)), LiveStreamCreateBean.class);
    }

    static LiveStreamConfig config(String sdk) {
        LiveStreamConfig config = new LiveStreamConfig();
        config.liveSDK = sdk;
        return config;
    }

    Intent intent(LiveStreamCreateBean bean, LiveStreamConfig config) {
        // bean and config may be null. The kindergarten name ends up in the share text that
        // shareBeforeLiveAddsSharesAndPublishesOnReturn checks.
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

    boolean overlayShown() {
        return live.findViewById(R.id.liveStreamingView).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    /** The programme's status on the backend, null when deleted. */
    String status(String id) {
        // Walks the server's live.programmes array, which the tests read only after a programme
        // was added.
        for (Object e : server.data().getAsJsonObject("live").getAsJsonArray("programmes")) {
            if (id.equals(((JsonObject) e).get("programmeId").getAsString())) {
                return ((JsonObject) e).get("status").getAsString();
            }
        }
        return null;
    }

    private Intent startMainScreen(long age) throws Exception {
        // Caches a session with 65 000 ms of live time, started age ms ago with config "2". The
        // main screen then decides from the cache whether to relaunch the live activity. Returns
        // whatever activity it started, which may be null.
        LiveStreamCreateBean bean = addProgramme("Math class");
        bean.data.liveTime = 65_000;
        bean.data.millisTime = System.currentTimeMillis() - age;
        bean.data.liveStreamConfig = config("2");
        new LiveStreamCache().saveCache("t1", bean);
        Robolectric.buildActivity(ClassGuideFragmentAty.class).setup();
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String tracked() throws InterruptedException {
        // Events are queued locally until flushEvents sends them; the server's "track" data is
        // read after settle lets that request finish.
        TrackManager.getInstance().flushEvents();
        settle();
        return String.valueOf(server.data().get("track"));
    }

    @Test
    public void mainScreenResumesARecentSessionAndDropsAnHourOldOne() throws Exception {
        // A ten-minute-old session resumes with the presenter chosen for config "2" and shows the
        // programme name. The timer starts from 65 s, "00:01:05", and 3.5 s of idle adds three
        // whole seconds.
        Intent next = startMainScreen(10 * 60_000);
        assertEquals(LiveStreamingTeacherActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        assertTrue(presenter() instanceof TxLiveStreamPresenter);
        assertEquals("Math class", ((TextView) ((ViewGroup) live.findViewById(R.id.statusBar)).getChildAt(0)).getText());
        assertEquals("00:01:05", text(R.id.timer));
        idle(3500);
        assertEquals("00:01:08", text(R.id.timer));

        // An hour-old session is not relaunched, and its cache entry is dropped.
        next = startMainScreen(3600_000);
        assertFalse(next != null && next.getComponent().getClassName().equals(LiveStreamingTeacherActivity.class.getName()));
        assertNull(new LiveStreamCache().get("t1"));
    }

    @Test
    public void streamingShowsTheOverlayStoresTheTimeAndTellsTheNetwork() throws Exception {
        // With no config, the default presenter is used. The record button starts on the resume
        // label and flips after a click made 600 ms in.
        open(intent(addProgramme("Math class"), null));
        assertTrue(presenter() instanceof QiniuLiveStreamPresenter);
        assertTrue(overlayShown());
        assertEquals("继续", text(R.id.tv_record));
        idle(600);
        live.findViewById(R.id.tv_record).performClick();
        assertEquals("暂停", text(R.id.tv_record));

        idle(4000);
        // After 4 s of streaming, the cache holds about 4000 ms of live time, within a 2000 ms
        // tolerance, so elapsed time is saved while live.
        assertEquals(4000, new LiveStreamCache().get("t1").data.liveTime, 2000);

        // Limiting the uplink to 100 kbps for 3 s raises the unstable-network tip and tracks
        // ERROR_STREAM_UNSTABLE.
        CameraPushDevice.setUplinkKbps(100);
        idle(3000);
        assertEquals("当前网络不稳定", text(R.id.tv_tips));
        assertTrue(tracked().contains("ERROR_STREAM_UNSTABLE"));

        // Clearing the active network and broadcasting the change shows the disconnected tip.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("网络已断开，请检查网络", text(R.id.tv_tips));
    }

    @Test
    public void exitUnder20sClosesAtOnceAndLaterAsksFirst() throws Exception {
        LiveStreamCreateBean bean = addProgramme("Math class");
        open(intent(bean, config("2")));
        // At 10 s, back exits at once, with no ConfirmDialog, and the programme is deleted on the
        // server. At 60 s, back only opens the dialog. Confirming closes the programme, clears the
        // cache and opens the end screen with a share title prefixed to the name.
        idle(10_000);
        live.onBackPressed();
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertNull(status(bean.data.programmeId));
        assertTrue(live.isFinishing());

        bean = addProgramme("Art class");
        open(intent(bean, config("2")));
        idle(60_000);
        live.onBackPressed();
        assertFalse(live.isFinishing());
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        settle();
        assertEquals("closed", status(bean.data.programmeId));
        assertNull(new LiveStreamCache().get("t1"));
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveStreamEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("[回放]Art class", ((LiveStreamEndBean) end.getSerializableExtra("INTENT_LIVE_STREAM_END")).data.shareTitle);
        assertTrue(live.isFinishing());
    }

    @Test
    public void closeFailureShowsTheToastAndReportsIt() throws Exception {
        open(intent(addProgramme("Math class"), null));
        // Stopping the server makes the close call fail, so a toast shows and the activity stays.
        // A new server must be running before tracked, so that the queued ERROR_CLOSE_LIVE event
        // has somewhere to go.
        server.stop();
        live.showExitDialog(false);
        settle();
        assertEquals("结束直播失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        server = BackendServer.start("{}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        assertTrue(tracked().contains("ERROR_CLOSE_LIVE"));
    }

    @Test
    public void shareBeforeLiveAddsSharesAndPublishesOnReturn() throws Exception {
        // Without a bean, sharing creates the programme, caches it as a test channel and shares
        // the live-prefixed name with the kindergarten name. The programme stays "created" with
        // the overlay hidden until pause and resume, which publish it as "live".
        open(intent(null, null));
        presenter().shareLiveWith(true, LiveStreamShareType.wechat);
        settle();
        List<String> shared = ShareAction.getShared();
        assertTrue(shared.get(shared.size() - 1).startsWith("WEIXIN|[正在直播]Math class|阳光幼儿园-|"));
        LiveStreamCreateBean cached = new LiveStreamCache().get("t1");
        assertTrue(cached.data.testChannel);
        assertEquals("created", status(cached.data.programmeId));
        assertFalse(overlayShown());

        controller.pause().resume();
        settle();
        assertTrue(overlayShown());
        assertEquals("live", status(cached.data.programmeId));
    }

    @Test
    public void createViewChecksTheNameAndReportsTheShareTarget() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A 3-character name is refused with a toast and no start. Tapping qq and then quan leaves
        // quan as the share type, so the last pick wins.
        LiveCreateView view = new LiveCreateView(host);
        host.setContentView(view);
        final List<String> started = new ArrayList<>();
        view.setListener(new LiveCreateView.LiveCreateListener() {
            public void onChannelClick() {
            }

            public void onStartClick(String name, String channel, LiveStreamShareType shareType) {
                started.add(name + "|" + channel + "|" + shareType);
            }

            public void cancel() {
            }
        });
        view.setChannel("大班");
        TextView name = (TextView) view.findViewById(R.id.et_live_name);
        name.setText("abc");
        view.findViewById(R.id.btn_start).performClick();
        assertEquals("节目名称至少4个字", ShadowToast.getTextOfLatestToast());
        assertTrue(started.isEmpty());

        view.findViewById(R.id.iv_share_qq).performClick();
        view.findViewById(R.id.iv_share_quan).performClick();
        name.setText("Math class");
        idle(1300);
        view.findViewById(R.id.btn_start).performClick();
        assertEquals("[Math class|大班|quan]", started.toString());
    }

    /** README's create form example, its onStartClick as written, on channel tvId; returns what it started. */
    Intent readmeCreate(Activity activity, int tvId) throws Exception {
        LiveCreateView view = new LiveCreateView(activity);
        view.setChannel("大班");
        view.setListener(new LiveCreateView.LiveCreateListener() {
            public void onChannelClick() { }
            public void cancel() { activity.finish(); }
            public void onStartClick(String name, String channel, LiveStreamShareType shareType) {
                new TvApiImpl().addProgramme(tvId, name, new HttpCallback() {
                    @Override public void onSuccess(int tag, String body) {
                        LiveStreamCreateBean bean = JsonUtils.fromJson(body, LiveStreamCreateBean.class);
                        // The live starts only when the reply parses, reports success and has
                        // data; otherwise nothing starts and the helper returns null.
                        if (bean != null && bean.isSuccess() && bean.data != null) {
                            PermissionChecker2.startLive(activity, LiveStreamingTeacherActivity.class, bean, null);
                        }
                    }
                });
            }
        });
        activity.setContentView(view);
        ((TextView) view.findViewById(R.id.et_live_name)).setText("Math class");
        view.findViewById(R.id.btn_start).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void createExampleStartsTheLiveOnlyForACreatedProgramme() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // TV 7 yields programme "1", and the live activity starts with it. TV 99 is not among the
        // seeded TVs, so nothing starts.
        Intent next = readmeCreate(host, 7);
        assertEquals(LiveStreamingTeacherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((LiveStreamCreateBean) next.getSerializableExtra("LIVE_STREAM_CREATE_BEAN")).data.programmeId);
        assertNull(readmeCreate(host, 99));
    }

    @Test
    public void tvListSendsTheMobileFlag() throws Exception {
        // With mobile true, only k1's TV 7 comes back. The non-mobile TV 8 appears only when
        // mobile is false, and k2's TV 9 is absent from the mobile list.
        String mobile = call(cb -> new TvApiImpl().loadTvList(true, "k1", cb));
        assertTrue(mobile.contains("大班") && !mobile.contains("电脑") && !mobile.contains("小班"));
        assertTrue(call(cb -> new TvApiImpl().loadTvList(false, "k1", cb)).contains("电脑"));
    }

    private String tips() {
        View tips = live.findViewById(R.id.tv_tips);
        // A hidden tip reads as "", the same as an empty one.
        return tips.getVisibility() == View.VISIBLE ? text(R.id.tv_tips) : "";
    }

    @Test
    public void networkTipsFollowTheConnection() throws Exception {
        open(intent(addProgramme("Math class"), null));
        LiveStreamContracts.LiveStreamPresenter presenter = presenter();
        // Wifi shows no tip and a lost network shows the disconnected tip. Mobile data shows the
        // traffic tip, which is gone after 5 s of looper time.
        presenter.handleWifiConnected();
        settle();
        assertEquals("", tips());
        presenter.handleNetworkLost();
        settle();
        assertEquals("网络已断开，请检查网络", tips());
        presenter.handleMobileConnected();
        settle();
        assertEquals("已切换到移动网络，请注意流量", tips());
        idle(5000);
        assertEquals("", tips());
    }

    @Test
    public void aClosedProgrammeCannotBePushedAgain() throws Exception {
        LiveStreamCreateBean bean = addProgramme("Math class");
        // Marking the new programme closed before opening makes pushing fail, with the retry
        // dialog shown and no overlay.
        server.data().getAsJsonObject("live").getAsJsonArray("programmes").get(0).getAsJsonObject().addProperty("status", "closed");
        open(intent(bean, config("2")));
        assertEquals("推流失败，请退出重试", ((ConfirmDialog) ShadowDialog.getLatestDialog()).contentView.getText().toString());
        assertFalse(overlayShown());
    }

    @Test
    public void shareFailureOrNoSharePublishesAtOnce() throws Exception {
        open(intent(null, null));
        // Share type none, or a share whose callback reports an error, publishes at once and shows
        // the overlay without waiting for a return.
        presenter().shareLiveWith(false, LiveStreamShareType.none);
        settle();
        assertTrue(overlayShown());

        open(intent(null, null));
        LiveStreamPresenter presenter = (LiveStreamPresenter) presenter();
        presenter.shareLiveWith(false, LiveStreamShareType.qq);
        settle();
        presenter.shareCallback.onError(null, new RuntimeException("no qq"));
        settle();
        assertTrue(overlayShown());
    }
}
