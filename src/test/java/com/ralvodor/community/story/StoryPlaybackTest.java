package com.ralvodor.community.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.notification.MusicNotificationManager;
import com.ralvodor.sharelibrary.audio.AudioService;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.teacher.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryPlaybackTest {

    private BackendServer server;
    private AudioService service;
    private StoryPlayer player;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start("{stories:[{storyId:4,title:'小兔'},{storyId:5,title:'小熊'},{storyId:6,title:'小猫'}]}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        for (int id = 4; id <= 6; id++) {
            server.data().getAsJsonArray("stories").get(id - 4).getAsJsonObject().addProperty("audioUrl", url(id));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)), new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        service = Robolectric.setupService(AudioService.class);
        player = new StoryPlayer();
        player.bindAudioService(service);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(int id) {
        return server.baseUrl() + "/audio/" + id + ".mp3";
    }

    private void settle() {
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

    private void play(long id) {
        player.loadStory(id);
        settle();
        player.syncPlayState();
        advance(1000);
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private static boolean recorded(String event, String storyId) {
        List<String> records = MobclickAgent.getRecords();
        for (String r : records) {
            if (r.startsWith("event:" + event + " ") && r.contains("storyid=" + storyId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsNextAdvancesOnCompletionAndClosesAtTheEnd() {
        play(5);
        assertEquals(url(5), service.getUrl());
        assertTrue(service.isPlaying());
        assertTrue(recorded("event_story_play_times", "5"));

        advance(2000);
        assertTrue(player.playNext());
        advance(1000);
        assertEquals(url(6), service.getUrl());
        assertTrue(recorded("event_story_play_duration", "5") && MobclickAgent.getRecords().toString().contains("duration=2"));
        assertTrue(player.isLastStory());

        player.requestPauseAtEnd();
        assertFalse(shadowOf(service).isStoppedBySelf());
        advance(60000);
        assertTrue(recorded("event_story_play_finish", "6"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.isIdle());
    }

    @Test
    public void completionWithoutListenerAdvancesAndNotificationNextMovesOn() {
        play(4);
        advance(60000);
        assertEquals(5, player.getCurrentStory().storyId);
        assertEquals(url(5), service.getUrl());
        assertTrue(recorded("event_story_play_finish", "4"));

        app.sendBroadcast(new Intent("com.ralvodor.audio.next"));
        advance(1000);
        assertEquals(6, player.getCurrentStory().storyId);
        assertTrue(service.isPlaying());
    }

    @Test
    public void notificationShowsStoryStateAndOpensItsDetail() {
        play(5);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("exampleapp://storydetail?id=5", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        FrameLayout parent = new FrameLayout(app);
        TextView title = shown.contentView.apply(app, parent).findViewById(R.id.tv_title);
        assertEquals("小熊", title.getText().toString());

        app.sendBroadcast(new Intent("com.ralvodor.audio.pause"));
        advance(10);
        assertTrue(service.isPaused());
        Notification updated = shadowOf(service.getSystemService(android.app.NotificationManager.class))
                .getNotification(MusicNotificationManager.NOTIFICATION_ID);
        ImageView state = updated.contentView.apply(app, parent).findViewById(R.id.iv_state);
        assertEquals(R.drawable.bm_icon_music_state_play_black, shadowOf(state.getDrawable()).getCreatedFromResId());

        app.sendBroadcast(new Intent("com.ralvodor.audio.stop"));
        advance(10);
        assertTrue(service.isIdle());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private List<String> listen(StoryPlayer p) {
        final List<String> calls = new ArrayList<>();
        p.setListener((StoryPlayer.StoryPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{StoryPlayer.StoryPlayerListener.class}, (proxy, m, args) -> calls.add(m.getName()) ? null : null));
        return calls;
    }

    @Test
    public void previousMovesTheWindowBackUntilTheFirstStory() {
        play(5);
        assertTrue(player.playPrevious());
        assertEquals(4, player.getCurrentStory().storyId);
        assertEquals(url(4), service.getUrl());
        advance(1000);
        assertFalse(player.playPrevious());
        assertEquals(4, player.getCurrentStory().storyId);
        assertTrue(player.playNext());
        assertEquals(5, player.getCurrentStory().storyId);
    }

    @Test
    public void lateReplyForAnotherStoryIsIgnoredAndUnknownStoryFails() {
        List<String> calls = listen(player);
        player.loadStory(5);
        settle();
        player.loadStory(4);
        settle();
        assertEquals(5, player.getCurrentStory().storyId);
        assertFalse(player.isLastStory());
        player.loadStory(99);
        settle();
        assertEquals("onLoadError", calls.get(calls.size() - 1));
    }

    @Test
    public void withListenerSyncTogglesAndCompletionOnlyReports() {
        List<String> calls = listen(player);
        play(5);
        player.syncPlayState();
        assertTrue(service.isPaused());
        player.syncPlayState();
        assertTrue(service.isPlaying());
        calls.clear();
        advance(60000);
        assertEquals(5, player.getCurrentStory().storyId);
        assertTrue(calls.contains("onStopped") && calls.contains("onCompleted"));
        assertTrue(service.isStopped());
    }

    @Test
    public void newPlayerOnAPlayingServiceOnlyMirrorsIt() {
        play(5);
        int plays = MobclickAgent.getRecords().size();
        StoryPlayer second = new StoryPlayer();
        second.bindAudioService(service);
        List<String> calls = listen(second);
        second.loadStory(5);
        settle();
        assertTrue(calls.contains("onStoryDataReady"));
        second.syncPlayState();
        assertTrue(calls.contains("onStarted"));
        assertTrue(service.isPlaying() && service.getCurrentPosition() > 0);
        assertEquals(plays, MobclickAgent.getRecords().size());
    }

    @Test
    public void pauseAtEndWhileStoppedClosesAtOnceAndDropsReplies() {
        List<String> calls = listen(player);
        player.loadStory(5);
        settle();
        player.requestPauseAtEnd();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(calls.contains("onFinished"));
        calls.clear();
        player.loadStory(6);
        settle();
        assertTrue(calls.isEmpty());
        assertEquals(5, player.getCurrentStory().storyId);
    }
}
