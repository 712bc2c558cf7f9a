package com.ralvodor.livestream.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.livestream.activity.business.ui.LiveCreateView;
import com.ralvodor.livestream.activity.business.utils.LiveStreamCache;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.livestream.device.CameraPushDevice;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamEndActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import base.app.util.PreferenceUtils;

public class LiveStreamJobsTest extends LiveStreamTestSupport {

    private Intent startMainScreen(long age) throws Exception {
        LiveStreamCreateBean bean = addProgramme("Math class");
        bean.data.liveTime = 65_000;
        bean.data.millisTime = System.currentTimeMillis() - age;
        bean.data.liveStreamConfig = config("2");
        new LiveStreamCache().saveCache("t1", bean);
        Robolectric.buildActivity(ClassGuideFragmentAty.class).setup();
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainScreenResumesARecentSessionAndDropsAnHourOldOne() throws Exception {
        Intent next = startMainScreen(10 * 60_000);
        assertEquals(LiveStreamingTeacherActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        assertTrue(presenter() instanceof TxLiveStreamPresenter);
        assertEquals("Math class", title());
        assertEquals("00:01:05", text(R.id.timer));
        idle(3500);
        assertEquals("00:01:08", text(R.id.timer));

        next = startMainScreen(3600_000);
        assertTrue(next == null || !LiveStreamingTeacherActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNull(new LiveStreamCache().get("t1"));
    }

    @Test
    public void streamingShowsTheOverlayStoresTheTimeAndTellsTheNetwork() throws Exception {
        open(intent(addProgramme("Math class"), null));
        assertTrue(presenter() instanceof QiniuLiveStreamPresenter);
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveStreamingView).getVisibility());
        assertEquals("继续", text(R.id.tv_record));
        idle(600);
        live.findViewById(R.id.tv_record).performClick();
        assertEquals("暂停", text(R.id.tv_record));

        idle(4000);
        assertEquals(4000, new LiveStreamCache().get("t1").data.liveTime, 2000);

        CameraPushDevice.setUplinkKbps(100);
        idle(3000);
        assertEquals("当前网络不稳定", text(R.id.tv_tips));
        assertTrue(tracked().contains("ERROR_STREAM_UNSTABLE"));

        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("网络已断开，请检查网络", text(R.id.tv_tips));
    }

    @Test
    public void exitUnder20sClosesAtOnceAndLaterAsksFirst() throws Exception {
        LiveStreamCreateBean bean = addProgramme("Math class");
        open(intent(bean, config("2")));
        idle(10_000);
        live.onBackPressed();
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertNull(programme(bean.data.programmeId));
        assertTrue(live.isFinishing());

        bean = addProgramme("Art class");
        open(intent(bean, config("2")));
        idle(60_000);
        live.onBackPressed();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertFalse(live.isFinishing());
        dialog.confirmButton.performClick();
        settle();
        assertEquals("closed", programme(bean.data.programmeId).getAsJsonObject().get("status").getAsString());
        assertNull(new LiveStreamCache().get("t1"));
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveStreamEndActivity.class.getName(), end.getComponent().getClassName());
        LiveStreamEndBean endBean = (LiveStreamEndBean) end.getSerializableExtra("INTENT_LIVE_STREAM_END");
        assertEquals("[回放]Art class", endBean.data.shareTitle);
        assertTrue(live.isFinishing());
    }

    @Test
    public void closeFailureShowsTheToastAndReportsIt() throws Exception {
        open(intent(addProgramme("Math class"), null));
        server.stop();
        live.setMuted(true);
        settle();
        assertEquals("结束直播失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        server = BackendServer.start("{}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        assertTrue(tracked().contains("ERROR_CLOSE_LIVE"));
    }

    @Test
    public void shareBeforeLiveAddsSharesAndPublishesOnReturn() throws Exception {
        open(new Intent(app, LiveStreamingTeacherActivity.class).putExtra("LIVE_STREAM_TV_ID", 7)
                .putExtra("LIVE_STREAM_PROGRAMME_NAME", "Math class").putExtra("kindergartenname", "阳光幼儿园"));
        presenter().shareLiveWith(true, LiveStreamShareType.wechat);
        settle();
        List<String> shared = ShareAction.getShared();
        assertTrue(shared.get(shared.size() - 1).startsWith("WEIXIN|[正在直播]Math class|阳光幼儿园-|"));
        LiveStreamCreateBean cached = new LiveStreamCache().get("t1");
        assertTrue(cached.data.testChannel);
        assertEquals("created", programme(cached.data.programmeId).getAsJsonObject().get("status").getAsString());
        assertEquals(View.GONE, live.findViewById(R.id.liveStreamingView).getVisibility());

        controller.pause().resume();
        settle();
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveStreamingView).getVisibility());
        assertEquals("live", programme(cached.data.programmeId).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void createViewChecksTheNameAndReportsTheShareTarget() {
        Activity host = Robolectric.setupActivity(Activity.class);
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
        EditText name = (EditText) view.findViewById(R.id.et_live_name);
        name.setText("abc");
        view.findViewById(R.id.btn_start).performClick();
        assertEquals("节目名称至少4个字", ShadowToast.getTextOfLatestToast());
        assertTrue(started.isEmpty());

        view.findViewById(R.id.iv_share_quan).performClick();
        name.setText("Math class");
        idle(1300);
        view.findViewById(R.id.btn_start).performClick();
        assertEquals("[Math class|大班|quan]", started.toString());
    }

    @Test
    public void tvApiSendsListAddPushAndCloseToTheBackend() throws Exception {
        final List<String> replies = new ArrayList<>();
        HttpCallback collect = new HttpCallback() {
            @Override
            public void onSuccess(int tag, String body) {
                replies.add(body);
            }
        };
        TvApiImpl api = new TvApiImpl();
        api.loadTvList(true, "k1", collect);
        api.loadTvList(false, "k1", collect);
        await(() -> replies.size() == 2);
        assertTrue(replies.get(0).contains("大班") && !replies.get(0).contains("电脑") && !replies.get(0).contains("小班"));
        assertTrue(replies.get(1).contains("大班") && replies.get(1).contains("电脑"));

        String id = addProgramme("Math class").data.programmeId;
        api.pushProgramme(app, id, collect);
        await(() -> replies.size() == 3);
        assertTrue(replies.get(2).contains("rtmp://push.localhost/live/tv7_" + id));
        api.closeProgrammeLive(id, false, collect);
        await(() -> replies.size() == 4);
        assertTrue(replies.get(3).contains("\"errcode\":0"));
        assertNull(programme(id));
    }
}
