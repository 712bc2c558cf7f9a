/*
 * Robolectric tests of story audio playback across StoryPlayer, AudioService, its notifications,
 * the analytics records and the story strip view. setUp serves stories 4, 5 and 6 from a local
 * backend, each with an audio URL whose media lasts 60000 ms and prepares in 100 ms, and binds one
 * player to one service. Tests move time with advance, which waits on both the main looper and
 * outstanding HTTP replies. Analytics are checked only through entries added since the test object
 * was made.
 */
package com.ralvodor.community.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.google.gson.JsonObject;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.story.StoryDisplayView;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryPlaybackTest {

    private BackendServer server;
    private AudioService service;
    private StoryPlayer player;
    /**
     * The record list outlives each test, so recorded skips everything logged before this test
     * object existed.
     */
    private final int mark = MobclickAgent.getRecords().size();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("{stories:[{storyId:4},{storyId:5,title:'小熊'},{storyId:6}]}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        for (int id = 4; id <= 6; id++) {
            // The audio URLs contain the server's port, so they are added to the served data after
            // it starts; index id - 4 maps ids 4 to 6 onto array slots 0 to 2.
            server.data().getAsJsonArray("stories").get(id - 4).getAsJsonObject().addProperty("audioUrl", url(id));
            // MediaInfo(60000, 100) describes a 60 s track with 100 ms of preparation, so
            // advance(60000) always reaches the end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)), new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        service = Robolectric.setupService(AudioService.class);
        player = new StoryPlayer();
        player.bindAudioService(service);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String url(int id) {
        return server.baseUrl() + "/audio/" + id + ".mp3";
    }

    private void advance(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // HTTP replies arrive on another thread, so the loop idles and sleeps until three checks
        // in a row find no pending request; any pending request resets the count to 0.
        for (int quiet = 0; quiet < 3; quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * loadStory needs its info reply, which advance(0) waits for, before syncPlayState can start
     * playback; the further 1000 ms covers the 100 ms preparation.
     */
    private void play(long id) throws InterruptedException {
        player.loadStory(id);
        advance(0);
        player.syncPlayState();
        advance(1000);
    }

    private boolean recorded(String entry) {
        List<String> records = MobclickAgent.getRecords();
        // Matches against the text of the new entries, so an entry such as event_story_play_times
        // {storyid=5} is found as a substring.
        return records.subList(mark, records.size()).toString().contains(entry);
    }

    private StoryPlayer.StoryPlayerListener listener(List<String> calls) {
        return (StoryPlayer.StoryPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{StoryPlayer.StoryPlayerListener.class}, (proxy, m, args) -> calls.add(m.getName()) ? null : null);
    }

    private List<String> listen(StoryPlayer p) {
        List<String> calls = new ArrayList<>();
        p.setListener(listener(calls));
        return calls;
    }

    @Test
    public void playsNotifiesNextAndClosesAtTheEnd() throws Exception {
        play(5);
        assertEquals(url(5), service.getUrl());
        assertTrue(service.isPlaying() && recorded("event_story_play_times {storyid=5}"));
        // The foreground notification's tap target is the app link for the playing story, the same
        // link the strip opens.
        assertEquals("exampleapp://storydetail?id=5",
                shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent().getDataString());
        advance(2000);
        // The pause action is sent as a broadcast, as from the notification; the posted
        // notification is then inflated to check what it shows.
        app.sendBroadcast(new Intent("com.ralvodor.audio.pause"));
        advance(0);
        View shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0)
                .contentView.apply(app, new FrameLayout(app));
        assertEquals("小熊", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        ImageView state = shown.findViewById(R.id.iv_state);
        // After a pause, the state icon offers play.
        assertEquals(R.drawable.bm_icon_music_state_play_black, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertTrue(player.playNext());
        advance(1000);
        assertEquals(url(6), service.getUrl());
        // The duration event for story 5 is logged when playNext leaves it, carrying the 2 s
        // advanced while it played.
        assertTrue(recorded("event_story_play_duration {storyid=5, duration=2}"));
        assertTrue(player.isLastStory());

        // Story 6 has no next story. Requesting a pause at the end must not stop the service now,
        // only once the track completes after 60000 ms.
        player.requestPauseAtEnd();
        assertFalse(shadowOf(service).isStoppedBySelf());
        advance(60000);
        assertTrue(recorded("event_story_play_finish {storyid=6}"));
        assertTrue(shadowOf(service).isStoppedBySelf() && service.isIdle());
    }

    @Test
    public void brokenStreamTellsTheListenerAndDropsThePlayingNotification() throws Exception {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // Replaces story 5's media with one that fails 2000 ms into playback.
        broken.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(5)), broken);
        List<String> calls = listen(player);
        play(5);
        advance(2000);
        // A failed stream ends playback like a finish: the listener hears onFinished, and the
        // service stops itself and removes its notification.
        assertTrue(calls.contains("onFinished") && shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void completionAndNextButtonAdvance() throws Exception {
        play(4);
        // Running story 4 to its end moves playback to story 5 with no call from the test; the
        // next broadcast then moves it to 6.
        advance(60000);
        assertEquals(url(5), service.getUrl());
        app.sendBroadcast(new Intent("com.ralvodor.audio.next"));
        advance(1000);
        assertEquals(6, player.getCurrentStory().storyId);
        assertTrue(service.isPlaying());
    }

    @Test
    public void stripKeepsEmptySlotsAndOpensDetail() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StoryDisplayView strip = new StoryDisplayView(screen);
        MusicStoryBean.MusicStory a = new MusicStoryBean.MusicStory(), b = new MusicStoryBean.MusicStory();
        a.storyId = 5;
        // Story b is empty but still fills slot 2. Slot 3 has no story and is made INVISIBLE
        // rather than GONE, so the slots keep their places.
        strip.setStories(Arrays.asList(a, b));
        assertEquals(View.VISIBLE, strip.findViewById(R.id.layout_story2).getVisibility());
        assertEquals(View.INVISIBLE, strip.findViewById(R.id.layout_story3).getVisibility());
        // Tapping slot 1 opens story 5's detail link and logs the single-story event; an empty
        // list then hides the whole strip.
        strip.findViewById(R.id.layout_story1).performClick();
        assertEquals("exampleapp://storydetail?id=5", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(recorded("event_main_story_single {storyid=5}"));
        strip.setStories(new ArrayList<>());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void windowMovesBackIgnoringLateOrFailedReplies() throws Exception {
        StoryPlayer.StoryPlayerListener closedScreen = listener(new ArrayList<>());
        // A listener added and then removed must get no calls; only the second listener's calls
        // are checked.
        player.setListener(closedScreen);
        List<String> calls = listen(player);
        player.removeListener(closedScreen);
        play(5);
        // Loading story 4 while 5 plays gives playPrevious a story to move to; once it has moved
        // to 4, a second call returns false.
        player.loadStory(4);
        advance(0);
        assertTrue(player.playPrevious());
        assertEquals(url(4), service.getUrl());
        advance(1000);
        assertFalse(player.playPrevious());
        // Id 99 is not among the served stories, so the load ends with onLoadError as the last
        // callback.
        player.loadStory(99);
        advance(0);
        assertEquals("onLoadError", calls.get(calls.size() - 1));
        calls.clear();
        // An empty info reply counts as a failure: loading 5 then produces exactly one onLoadError
        // and no other callback.
        server.handle("/parent/story/info", (params, data) -> new JsonObject());
        player.loadStory(5);
        advance(0);
        assertEquals(Arrays.asList("onLoadError"), calls);
    }

    @Test
    public void listenerCompletionAndPauseAtEndWhenStopped() throws Exception {
        play(5);
        int records = MobclickAgent.getRecords().size();
        // A second player bound to the same service and loading the story already playing picks up
        // the running playback. It reports onStarted with the position already past 0 and logs no
        // new analytics.
        StoryPlayer second = new StoryPlayer();
        second.bindAudioService(service);
        List<String> calls = listen(second);
        second.loadStory(5);
        advance(0);
        second.syncPlayState();
        assertTrue(calls.contains("onStarted") && service.getCurrentPosition() > 0);
        assertEquals(records, MobclickAgent.getRecords().size());
        advance(60000);
        // When the track ends, the second player reports onCompleted and the service stops, while
        // the current story stays 5.
        assertTrue(calls.contains("onCompleted") && service.isStopped());
        assertEquals(5, second.getCurrentStory().storyId);
        // With playback already stopped, requesting a pause at the end acts at once: the service
        // stops itself and onFinished is called.
        second.requestPauseAtEnd();
        assertTrue(shadowOf(service).isStoppedBySelf() && calls.contains("onFinished"));
        // After finishing, loading story 6 leaves the current story at 5.
        second.loadStory(6);
        advance(0);
        assertEquals(5, second.getCurrentStory().storyId);
    }
}
