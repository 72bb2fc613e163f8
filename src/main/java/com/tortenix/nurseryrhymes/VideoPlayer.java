/*
 * Plays either one YouTube video or a list of videos in a player that can go full screen. onCreate
 * reads the system auto-rotate setting and the intent extras, then starts player initialization.
 * onInitializationSuccess keeps the player, sets full-screen flags from that setting, loads the
 * single video or the list, and registers this activity for state and playback events. Rotating
 * the device toggles full screen, and the activity closes when the last video ends or playback
 * stops.
 */
package com.tortenix.nurseryrhymes;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

/* -------------------------------------------------------------------
 * VideoPlayer
 * For sending VideoID via intent use the key string 'VIDEOID'
 * -------------------------------------------------------------------
 */
public class VideoPlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {
    private YouTubePlayer ytp;
    private YouTubePlayerView ytpv;
    /**
     * Set only when the intent carries a "VIDEOID" string; when non-null it is loaded instead of
     * playlist.
     */
    private String VideoID=null;
    private ArrayList<String> playlist;
    /**
     * True only when the accelerometer rotation setting equals 1; read once in onCreate.
     */
    private boolean mAutoRotation = false;


    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The default of 0 treats a missing setting as auto-rotate off.
        mAutoRotation = (Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 1);

        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            String videoid = extras.getString("VIDEOID");
            // "VIDEOLIST" is read only when "VIDEOID" is absent; with neither extra, both fields
            // stay null.
            if (videoid!=null) VideoID= videoid;
            else playlist = extras.getStringArrayList("VIDEOLIST");
        }

        setContentView(R.layout.videoplayer);
        ytpv = (YouTubePlayerView) findViewById(R.id.youtubeplayer);
        ytpv.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {}

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        ytp = player;
        // With auto-rotate on, the player also goes full screen whenever the device is in
        // landscape.
        if (mAutoRotation) ytp.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        else ytp.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        if (VideoID!=null) ytp.loadVideo(VideoID);
        else ytp.loadVideos(playlist);
        ytp.setPlayerStateChangeListener(this);
        ytp.setPlaybackEventListener(this);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // ytp stays null until initialization succeeds, so a rotation before then leaves the
        // player unchanged.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE && ytp!=null) ytp.setFullscreen(true);
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT && ytp!=null) ytp.setFullscreen(false);
    }


    @Override
    public void onAdStarted() {}

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {}

    @Override
    public void onLoaded(String videoId) {}

    @Override
    public void onLoading() {}

    @Override
    public void onVideoEnded() {
        // For a list, the activity stays open while videos remain; a single video has no next, so
        // it closes when that video ends.
        if (!ytp.hasNext()) finish();
    }

    @Override
    public void onVideoStarted() {}

    @Override
    public void onBuffering(boolean isBuffering) {}

    @Override
    public void onPaused() {}

    @Override
    public void onPlaying() {}

    @Override
    public void onSeekTo(int newPositionMillis) {}

    /**
     * Stopping playback also closes the activity.
     */
    @Override
    public void onStopped() { finish(); }
}
