package com.ralvodor.community.story;

import android.text.TextUtils;

import com.ralvodor.community.R;
import com.ralvodor.http.SimpleResponseCallback;
import com.ralvodor.sharelibrary.audio.AudioCallback;
import com.ralvodor.sharelibrary.audio.AudioService;
import com.ralvodor.sharelibrary.audio.AudioServiceHelper;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.util.JsonUtils;

import java.util.HashMap;

/**
 * Drives story playback through a bound AudioService. It keeps a prev/current/next window of
 * stories, forwards service callbacks to a single listener, and reports play count, listening time
 * and completion as tracked events.
 */
public class StoryPlayer {

    MusicStoryBean.DataBean storyData;
    StoryPlayerListener listener;
    AudioService audioService;
    private final int ACTION_PLAY = 1;
    private final int ACTION_PAUSE = 2;
    private final int ACTION_RESUME = 3;
    // while set, the next syncPlayState only brings the listener up to the service's state
    boolean awaitingFirstSync = true;
    // once set, loaded story data is ignored and a finished last story shuts the service down
    boolean pauseAtEnd = false;
    StoryApi.StoryInfoCallback storyInfoRequest;

    public StoryPlayer() {
        storyInfoRequest = new StoryInfoRequest();
    }

    /**
     * Only one listener is held, so setting a new one replaces the previous one.
     */
    public void setListener(StoryPlayerListener listener) {
        this.listener = listener;
    }

    public void removeListener(StoryPlayerListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Registers this player as the service's callback. When the service stops, this callback
     * reports listening time, releases the service and clears this reference, so a new service
     * must be bound before playback can resume.
     */
    public void bindAudioService(AudioService audioService) {
        this.audioService = audioService;
        this.audioService.setCallback(new AudioCallback() {

            @Override
            public void onCompletion(int duration) {
                // With a listener attached, completion is only forwarded. The automatic move to
                // the next story, with finished=true so a finish event is also reported, happens
                // only when no listener is set.
                if (listener != null) {
                    listener.onStopped();
                } else {
                    stopPlayback();
                    playNext(true, duration);
                }
            }

            @Override
            public void onServiceStopped() {
                // Re-armed so that after the next bind, the first syncPlayState only aligns the
                // listener with the service instead of toggling it.
                awaitingFirstSync = true;
                if (audioService != null) {
                    if (storyData != null && storyData.current != null) {
                        // The position is read before release because the service reference is
                        // cleared just below.
                        reportPlayDuration(storyData.current.storyId, audioService.getCurrentPosition());
                    }
                    AudioServiceHelper.release(audioService);
                    audioService.setCallback(null);
                    StoryPlayer.this.audioService = null;
                }
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onLoading() {
                if (listener != null) {
                    listener.onLoading();
                }
            }


            @Override
            public void onProgress(int currentProgress, int totalTime) {
                if (listener != null) {
                    listener.onProgress(currentProgress, totalTime);
                }
            }

            @Override
            public void onPause() {
                syncPlayState();
            }

            @Override
            public void onPlay() {
                syncPlayState();
            }

            @Override
            public void onPrevious() {
                playPrevious();
            }

            @Override
            public void onNext() {
                playNext();
            }

            @Override
            public void onClose() {
                if (audioService != null) {
                    audioService.close();
                }
            }

            @Override
            public void onCreateNotification() {
                if (storyData.current != null && audioService != null) {
                    if (listener != null) {
                        listener.onBeforeNotify();
                    }
                    AudioServiceHelper.showNotification(audioService, storyData.current);
                }
            }

            @Override
            public void onRefreshNotification() {
                if (storyData.current != null && audioService != null) {
                    AudioServiceHelper.updateNotification(audioService, storyData.current);
                }
            }

            @Override
            public void onPlayFinished() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    /**
     * 同步音频服务的状态
     */
    public void syncPlayState() {
        // Does nothing without both a service and story data. On the first call after
        // awaitingFirstSync is set, a service already holding the current story's URL is only
        // mirrored to the listener; any other URL starts the current story. Later calls toggle:
        // play when stopped or idle, pause when playing, resume when paused.
        if (audioService != null && storyData != null) {
            if (awaitingFirstSync) {
                awaitingFirstSync = false;
                if (storyData.current != null && TextUtils.equals(audioService.getUrl(), storyData.current.audioUrl)) {
                    if (isPlaying()) {
                        if (listener != null) {
                            listener.onStarted();
                            listener.onNextTitleChanged(storyData.next != null ? storyData.next.title : null);
                        }
                    } else if (isPaused()) {
                        if (listener != null) {
                            listener.onPaused();
                            listener.onProgress(audioService.getCurrentPosition(), audioService.getDuration());
                            listener.onNextTitleChanged(storyData.next != null ? storyData.next.title : null);
                        }
                    }
                } else {
                    performAction(ACTION_PLAY);
                }
            } else {
                if (isStoppedOrIdle()) {
                    performAction(ACTION_PLAY);
                } else if (isPlaying()) {
                    performAction(ACTION_PAUSE);
                } else if (isPaused()) {
                    performAction(ACTION_RESUME);
                }
            }
        }
    }

    /**
     * 执行行为
     */
    private void performAction(int action) {
        // Each play counts as one play-times event. Pause and resume report nothing. Play needs a
        // current story.
        if (audioService != null) {
            switch (action) {
                case ACTION_PLAY:
                    if (storyData.current != null) {
                        audioService.play(storyData.current.audioUrl);
                        if (listener != null) {
                            listener.onStarted();
                            listener.onNextTitleChanged(storyData.next != null ? storyData.next.title : null);
                        }
                        reportPlayTimes(storyData.current.storyId);
                    }
                    break;
                case ACTION_PAUSE:
                    audioService.pause();
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;
                case ACTION_RESUME:
                    audioService.resume();
                    if (listener != null) {
                        listener.onStarted();
                        listener.onNextTitleChanged(storyData.next != null ? storyData.next.title : null);
                    }
                    break;
            }
        }
    }

    /**
     * 停止当前音乐的播放
     */
    private void stopPlayback() {
        // The listener gets onPaused even for a stop, so the UI shows a paused state until the
        // next story reports onStarted.
        if (audioService != null) {
            audioService.stop();
        }
        if (listener != null) {
            listener.onPaused();
        }
    }

    private boolean isPlaying() {
        return audioService != null && audioService.isPlaying();
    }

    private boolean isPaused() {
        return audioService != null && audioService.isPaused();
    }

    /**
     * 播放上一个音乐
     */
    public boolean playPrevious() {
        // The listening time reported is the current playback position, or 0 when no service is
        // bound.
        int duration = audioService != null ? audioService.getCurrentPosition() : 0;
        return playPrevious(duration);
    }

    /**
     * 播放上一个音乐
     */
    public boolean playPrevious(long duration) {
        // Moves the window back: old prev becomes current and old current becomes next. The new
        // prev stays null until server data arrives. Returns false and changes nothing when there
        // is no previous story.
        if (storyData != null && storyData.prev != null) {
            if (storyData.current != null) {
                reportPlayDuration(storyData.current.storyId, duration);
            }

            MusicStoryBean.DataBean data = new MusicStoryBean.DataBean();
            data.current = storyData.prev;
            data.next = storyData.current;
            storyData = data;
            // Stopping first leaves the service stopped or on another URL, so the following
            // syncPlayState starts the new current story in either branch.
            stopPlayback();

            if (storyData.current != null) {
                syncPlayState();
                // Refetches the story to fill in its neighbours. onStoryDataLoaded accepts the
                // reply only if its current id still matches.
                requestStoryInfo(storyData.current.storyId);

                if (listener != null) {
                    listener.onPrevStory(storyData.current);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 播放下一个音乐
     */
    public boolean playNext() {
        int duration = audioService != null ? audioService.getCurrentPosition() : 0;
        return playNext(false, duration);
    }

    /**
     * 播放下一个音乐
     */
    public boolean playNext(boolean finished, long duration) {
        // Mirror of playPrevious going forward. The next story must exist and must not be the
        // empty end-of-list placeholder.
        if (storyData != null) {
            if (storyData.current != null) {
                reportPlayDuration(storyData.current.storyId, duration);
                if (finished) {
                    reportPlayFinish(storyData.current.storyId);
                }
            }

            if (storyData.next != null && !MusicStoryBean.isEmptyStory(storyData.next)) {
                MusicStoryBean.DataBean data = new MusicStoryBean.DataBean();
                data.current = storyData.next;
                data.prev = storyData.current;
                storyData = data;
                stopPlayback();

                if (storyData.current != null) {
                    syncPlayState();
                    requestStoryInfo(storyData.current.storyId);

                    if (listener != null) {
                        listener.onNextStory(storyData.current);
                    }
                }
                return true;
            } else if (finished) {
                closeIfPauseAtEndRequested();
            }
        }
        return false;
    }

    /**
     * 载入指定音乐信息
     */
    public void loadStory(long storyId) {
        requestStoryInfo(storyId);
    }

    /**
     * 请求音乐信息
     */
    private void requestStoryInfo(long storyId) {
        // Replies are not matched to the request that caused them, so late replies rely on the id
        // check in onStoryDataLoaded. After requestPauseAtEnd, both data and errors are dropped.
        storyInfoRequest.requestStoryInfo(storyId, new SimpleResponseCallback() {

            @Override
            public void onSuccess(int statusCode, String response) {
                if (!pauseAtEnd) {
                    MusicStoryBean storyBean = JsonUtils.fromJson(response, MusicStoryBean.class);
                    if (storyBean != null && storyBean.isSuccess() && storyBean.data != null
                            && storyBean.data.current != null) {
                        onStoryDataLoaded(storyBean.data);
                    } else {
                        if (listener != null) {
                            listener.onLoadError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                if (!pauseAtEnd) {
                    if (listener != null) {
                        listener.onLoadError();
                    }
                }
            }
        });
    }

    public void onStoryDataLoaded(MusicStoryBean.DataBean data) {
        // A missing next is replaced with the empty placeholder, so isLastStory and playNext can
        // detect the end of the list.
        if (data != null && data.next == null) {
            data.next = MusicStoryBean.obtainEmptyStory();
        }
        StoryPlayerListener readyListener = null;
        // The listener is captured before the swap. onStoryDataReady is sent only while
        // awaitingFirstSync is still set, that is, before the first syncPlayState for the bound
        // service.
        if (awaitingFirstSync) {
            readyListener = listener;
        }
        // The loaded window replaces the current one only when nothing is loaded yet or the
        // current story id is unchanged. A reply for a story the user has already skipped past is
        // ignored.
        if (storyData == null || storyData.current.storyId == data.current.storyId) {
            storyData = data;
            if (listener != null) {
                listener.onNextTitleChanged(storyData.next != null ? storyData.next.title : null);
            }
        }
        if (readyListener != null) {
            readyListener.onStoryDataReady();
        }
    }

    public void seekTo(float secs, boolean updateUI) {
        // Ignored while the service is stopped or idle.
        if (audioService != null && !isStoppedOrIdle()) {
            audioService.seekTo(secs, updateUI);
        }
    }

    private boolean isStoppedOrIdle() {
        // False when no service is bound.
        return audioService != null && (audioService.isStopped() || audioService.isIdle());
    }

    public MusicStoryBean.MusicStory getCurrentStory() {
        return storyData == null ? null : storyData.current;
    }

    private void reportPlayTimes(long storyId) {
        if (audioService != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(storyId));
            EventTracker.onEvent(audioService, R.string.event_story_play_times, params);
        }
    }

    private void reportPlayDuration(long storyId, long duration) {
        if (audioService != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(storyId));
            // Divided by 1000 with truncation, e.g. 95400 becomes "95".
            params.put("duration", String.valueOf(duration / 1000));
            EventTracker.onEvent(audioService, R.string.event_story_play_duration, params);
        }
    }

    private void reportPlayFinish(long storyId) {
        if (audioService != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(storyId));
            EventTracker.onEvent(audioService, R.string.event_story_play_finish, params);
        }
    }

    /**
     * Sets a flag that this class never clears. A service that is already stopped or idle closes
     * at once. Otherwise closing is deferred to the end-of-list branch of playNext.
     */
    public void requestPauseAtEnd() {
        pauseAtEnd = true;
        closeIfStoppedOrIdle();
    }

    private void closeIfStoppedOrIdle() {
        // Closes only a stopped or idle service. A playing or paused service keeps running.
        if (audioService != null && (audioService.isStopped() || audioService.isIdle())) {
            audioService.close();
        }
    }

    private void closeIfPauseAtEndRequested() {
        if (pauseAtEnd) {
            closeIfStoppedOrIdle();
        }
    }

    public boolean isLastStory() {
        // False before any story data is loaded. Otherwise true when next is the empty
        // placeholder.
        return storyData != null && MusicStoryBean.isEmptyStory(storyData.next);
    }

    public static interface StoryPlayerListener {
        void onNextStory(MusicStoryBean.MusicStory next);

        void onPrevStory(MusicStoryBean.MusicStory prev);

        void onNextTitleChanged(String next);

        void onBeforeNotify();

        void onStarted();

        void onPaused();

        void onStopped();

        void onLoading();

        void onProgress(int progress, int max);

        void onFinished();

        void onCompleted();

        void onStoryDataReady();

        void onLoadError();
    }
}
