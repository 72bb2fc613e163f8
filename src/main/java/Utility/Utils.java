package Utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.tortenix.nurseryrhymes.VideoPlayer;

import java.util.ArrayList;

/**
 * Helpers shared by the activities. They are called with the application context, so every
 * activity started here gets FLAG_ACTIVITY_NEW_TASK.
 */
public class Utils {

    static final String GCM_SENDER_ID = "000000000000";

    /**
     * Registers the device for push messages unless it already holds a registration.
     */
    public static void GCMCheckAndRegister(Context context) {
        if (GCMRegistrar.getRegistrationId(context).equals("")) {
            GCMRegistrar.register(context, GCM_SENDER_ID);
        }
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A start that carries a video under VIDEOID plays it; other extras are left alone.
     */
    public static void processBundleExtras(Context context, Bundle extras) {
        String videoid = extras.getString("VIDEOID");
        if (videoid != null) {
            ViewSongOnYoutube(videoid, context);
        }
    }

    /**
     * Gives every TextView in the group, at any depth, the same typeface.
     */
    public static void setFontAllView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.SANS_SERIF);
            } else if (child instanceof ViewGroup) {
                setFontAllView((ViewGroup) child);
            }
        }
    }

    public static boolean isYouTubeApiServiceAvailable(Context context) {
        return YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                == YouTubeInitializationResult.SUCCESS;
    }

    /**
     * Plays the video in VideoPlayer, or opens its page on the web when the YouTube service is
     * missing.
     */
    public static void ViewSongOnYoutube(String videoid, Context context) {
        Intent i;
        if (isYouTubeApiServiceAvailable(context)) {
            i = new Intent(context, VideoPlayer.class);
            i.putExtra("VIDEOID", videoid);
        } else {
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + videoid));
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void ViewSongListOnYoutube(ArrayList<String> playlist, Context context) {
        Intent i = new Intent(context, VideoPlayer.class);
        i.putStringArrayListExtra("VIDEOLIST", playlist);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first n characters of the text, or all of it when it is shorter.
     */
    public static String Left(String text, int n) {
        return text.length() > n ? text.substring(0, n) : text;
    }
}
