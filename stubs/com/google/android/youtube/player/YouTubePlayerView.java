/*
 * Stand-in for the YouTube Android Player API's player view. It plays nothing: initialize hands
 * out a player that keeps what it is given, or reports failure where the service is missing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubeInitializationResult result =
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        if (result == YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationSuccess(this, new Player(), false);
        } else {
            listener.onInitializationFailure(this, result);
        }
    }

    /** The player's state: the videos in order, the flags and the listeners. */
    public static class Player implements YouTubePlayer {
        public final List<String> videos = new ArrayList<String>();
        public int fullscreenFlags;
        public boolean fullscreen;
        public PlayerStateChangeListener stateListener;
        public PlaybackEventListener playbackListener;

        public void addFullscreenControlFlag(int controlFlag) {
            fullscreenFlags |= controlFlag;
        }

        public void loadVideo(String videoId) {
            videos.clear();
            videos.add(videoId);
        }

        public void loadVideos(List<String> videoIds) {
            videos.clear();
            videos.addAll(videoIds);
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        /** Nothing plays here, so the first video stays the current one. */
        public boolean hasNext() {
            return videos.size() > 1;
        }
    }
}
