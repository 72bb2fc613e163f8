/*
 * Exercises the song list, the details pane, the player, the settings and the exit prompt, on
 * songs stored as though a recent update had run. Most tests seed the database through started,
 * drive the interface with Host taps, backs, long presses and synthetic flings, and then read the
 * result from views, from the top activity's intent, or from the player object. Registering the
 * YouTube package decides whether play controls start VideoPlayer or open a web page. Preferences
 * are written before the screen they affect is built.
 */
package com.tortenix.nurseryrhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;

public class SongsTest extends AppTest {

    /**
     * Registering this package with the shadow package manager is how these tests make the YouTube
     * service count as available; without it, play controls open the web page instead.
     */
    static void youTubeInstalled() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
    }

    /** Starts the app on stored songs; their ids are vid1, vid2, ... in the order given. */
    static Host started(String... titles) throws Exception {
        // Stamped with the current time, so the start finds the songs fresh and goes straight to
        // the list.
        stored(System.currentTimeMillis(), titles);
        return Host.launch(null);
    }

    static View detail(Host host, int id) {
        // Searches only inside the details pane, since list rows reuse some of the same ids, such
        // as R.id.image.
        return view(host, R.id.detail).findViewById(id);
    }

    static boolean showsDetails(Host host) {
        // The list and the details share one activity; the details count as shown when the detail
        // pane is visible and the master pane is gone.
        return view(host, R.id.detail).getVisibility() == View.VISIBLE
                && view(host, R.id.master).getVisibility() == View.GONE;
    }

    static String playing(Host host) {
        // Fails unless VideoPlayer is on top, so a fallback to the web page fails the test instead
        // of yielding a null id.
        assertEquals(VideoPlayer.class, host.top().getClass());
        return host.top().getIntent().getStringExtra("VIDEOID");
    }

    /** Long-presses the row and picks the entry of its context menu. */
    static void rowMenu(Host host, int row, int entry) throws Exception {
        ((ListView) view(host, R.id.lst_videos)).getChildAt(row).performLongClick();
        // Settling after the long press lets the context menu dialog appear; entries count from 0.
        host.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        host.settle();
    }

    /** A leftward fling that ends off the view's left edge, so the list takes it for no tap. */
    static void fling(View view, float y) {
        long t = SystemClock.uptimeMillis();
        // Example: the touch goes from x 150 to x -50 within 40 ms at a fixed y, a 200-pixel
        // leftward swipe that ends past the left edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, -50, y, 0));
    }

    @Test
    public void theListShowsFullRowsWithCaptionAndTheDescriptionsFirst300Characters() throws Exception {
        // stored() describes a song as "<b>title</b> sung", so a long title makes a long description.
        String longTitle = new String(new char[400]).replace('\0', 'x');
        // Rows are ordered by title, so Twinkle, with its capital T, comes before the lowercase x
        // title.
        Host host = started("Twinkle", longTitle);
        ListView list = (ListView) view(host, R.id.lst_videos);
        assertEquals("Twinkle", text(list.getChildAt(0), R.id.image_text_name));
        // The stored description is <b> followed by 400 x's; cutting it at 300 characters keeps
        // <b> plus 297 x's, and once the bold tag is rendered as formatting, 297 letters remain as
        // text.
        assertEquals(297, text(list.getChildAt(1), R.id.text_desc).length());
    }

    @Test
    public void simpleRowsAndThePlaceholderFollowThePreferences() throws Exception {
        // Both preferences are written before started builds the list, so the first rows already
        // follow them.
        preference("pref_simplelist", true);
        preference("pref_videothumb", false);
        View row = ((ListView) view(started("Twinkle"), R.id.lst_videos)).getChildAt(0);
        // Simple rows have no caption view, so its absence marks the simple layout.
        assertNull(row.findViewById(R.id.image_text_name));
        ImageView image = row.findViewById(R.id.image);
        // getCreatedFromResId names the drawable's resource, which shows that the placeholder is
        // displayed instead of a thumbnail.
        assertEquals(R.drawable.appitem, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOpensTheDetailsAndTheBackButtonTheBackKeyAndAFlingReturn() throws Exception {
        Host host = started("Twinkle", "Humpty");
        // The details open within the same activity, so the top activity does not change.
        host.tap("Humpty");
        assertTrue(showsDetails(host));
        assertEquals("Humpty", text(view(host, R.id.detail), R.id.text_name));
        // The bold markup is rendered, leaving only the plain words as text.
        assertEquals("Humpty sung", text(view(host, R.id.detail), R.id.text_desc));
        assertEquals(View.VISIBLE, detail(host, R.id.image).getVisibility());
        // Clicked directly, because Host.tap would need the button to show a text or description.
        view(host, R.id.btn_back).performClick();
        assertTrue(!showsDetails(host));

        // Changed while the list is showing; it applies to the next details that open.
        preference("pref_detailthumb", false);
        host.tap("Twinkle");
        assertEquals(View.GONE, detail(host, R.id.image).getVisibility());
        host.back();
        assertTrue(!showsDetails(host));

        host.tap("Twinkle");
        // y lies 5 pixels above the scroll view's bottom, inside its bounds, so the fling begins
        // within the details.
        fling(view(host, R.id.scrollview), view(host, R.id.scrollview).getHeight() - 5);
        assertTrue(!showsDetails(host));
    }

    @Test
    public void eachPlayControlPlaysTheSongWhenTheYouTubeAppIsInstalled() throws Exception {
        youTubeInstalled();
        Host host = started("Twinkle", "Humpty");
        host.tap("Humpty");
        // Three controls in the details play the same song; back after each one returns to the
        // details so that the next control can be tried.
        for (int control : new int[] {R.id.btn_play, R.id.btn_play_icon, R.id.image}) {
            detail(host, control).performClick();
            host.settle();
            assertEquals("vid2", playing(host));
            host.back();
        }
        // Returns from the details to the list before the preference changes.
        host.back();
        preference("pref_playdirect", true);
        // With pref_playdirect on, tapping a row plays its song at once instead of opening the
        // details.
        host.tap("Twinkle");
        assertEquals("vid1", playing(host));
    }

    @Test
    public void withoutTheYouTubeAppASongOpensItsWebPageAndPlayAllIsGone() throws Exception {
        Host host = started("Twinkle", "Humpty");
        // Play all is hidden while the YouTube service is unavailable.
        assertEquals(View.GONE, view(host, R.id.btn_playall).getVisibility());
        ((ListView) view(host, R.id.lst_videos)).getChildAt(0).performLongClick();
        // Without the service the row menu offers two entries, against three in
        // theRowMenuWatchesShowsDetailsAndPlaysAll.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // Back dismisses the context menu before the row is tapped.
        host.back();
        host.tap("Twinkle");
        view(host, R.id.btn_play).performClick();
        host.settle();
        // The view intent has no component, so Host records it in opened instead of starting it.
        assertEquals("http://www.youtube.com/watch?v=vid1", host.opened.get(0).getDataString());
    }

    @Test
    public void playAllHandsEverySongInListOrder() throws Exception {
        youTubeInstalled();
        Host host = started("Twinkle", "Baa Baa", "Humpty");
        // The button is found by the text of its string resource.
        host.tap(host.top().getString(R.string.btn_playall));
        // The order follows the list's title order, Baa Baa, Humpty, Twinkle, not the order of
        // storing, so the ids come out vid2, vid3, vid1.
        assertEquals(Arrays.asList("vid2", "vid3", "vid1"),
                host.top().getIntent().getStringArrayListExtra("VIDEOLIST"));
    }

    @Test
    public void theRowMenuWatchesShowsDetailsAndPlaysAll() throws Exception {
        youTubeInstalled();
        Host host = started("Twinkle", "Humpty");
        // Row 0 is Humpty in title order, so entry 0 plays vid2.
        rowMenu(host, 0, 0);
        assertEquals("vid2", playing(host));
        host.back();
        // Row 1 is Twinkle; entry 1 opens its details.
        rowMenu(host, 1, 1);
        assertEquals("Twinkle", text(view(host, R.id.detail), R.id.text_name));
        host.back();
        // Entry 2 hands over every song in title order.
        rowMenu(host, 0, 2);
        assertEquals(Arrays.asList("vid2", "vid1"),
                host.top().getIntent().getStringArrayListExtra("VIDEOLIST"));
    }

    @Test
    public void theVideoPlayerPlaysGoesFullscreenInLandscapeAndClosesWhenDone() throws Exception {
        youTubeInstalled();
        Host host = started("Twinkle", "Humpty");
        host.tap("Humpty");
        view(host, R.id.btn_play).performClick();
        host.settle();
        // The player object is read from the activity's private field ytp; its fields record what
        // the activity asked of it.
        YouTubePlayerView.Player player = ReflectionHelpers.getField(host.top(), "ytp");
        assertEquals(Arrays.asList("vid2"), player.videos);
        assertEquals(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
                | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
                | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT, player.fullscreenFlags);
        Configuration landscape = new Configuration(host.top().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange gives the running activity the landscape orientation, as rotating
        // the device would.
        host.stack.peek().controller.configurationChange(landscape);
        assertTrue(player.fullscreen);
        // The end of the only video finishes the player.
        player.stateListener.onVideoEnded();
        assertTrue(host.top().isFinishing());

        // settle removes the finished player, and back then leaves the details, so the play all
        // button can be found on the list.
        host.settle();
        host.back();
        host.tap(host.top().getString(R.string.btn_playall));
        player = ReflectionHelpers.getField(host.top(), "ytp");
        assertEquals(Arrays.asList("vid2", "vid1"), player.videos);
        // In a playlist the end of one video does not finish the player; only onStopped does.
        player.stateListener.onVideoEnded();
        assertTrue(!host.top().isFinishing());
        player.playbackListener.onStopped();
        assertTrue(host.top().isFinishing());
    }

    @Test
    public void settingsShowTheFivePreferencesWithTheirDefaults() throws Exception {
        Host host = started("Twinkle");
        // clickMenuItem runs the options menu item as though it had been chosen.
        shadowOf(host.top()).clickMenuItem(R.id.menu_settings);
        host.settle();
        PreferenceActivity settings = (PreferenceActivity) host.top();
        // Exactly five preferences are on the screen; the loop checks each key against its
        // default.
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
        String[] keys = {"pref_autoupdate", "pref_simplelist", "pref_playdirect", "pref_detailthumb", "pref_videothumb"};
        boolean[] defaults = {true, false, false, true, true};
        for (int i = 0; i < keys.length; i++) {
            // The key serves as the assertion message, so a failure names the preference involved.
            assertEquals(keys[i], defaults[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
        }
    }

    @Test
    public void backOnTheListAsksThenNoStaysAndYesCloses() throws Exception {
        Host host = started("Twinkle");
        // Back on the list opens a confirmation dialog instead of leaving.
        host.back();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.top().getString(R.string.msg_exit_content), shadowOf(exit).getMessage().toString());
        host.tap(host.top().getString(R.string.btn_no));
        assertEquals(MainActivity.class, host.top().getClass());
        host.back();
        // Installed only around the tap: any exit request raises SecurityException instead of
        // stopping the JVM, while every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("the app asked to exit");
            }
        });
        try {
            host.tap(host.top().getString(R.string.btn_yes));
        } finally {
            // Removed in finally, so later tests run without this manager.
            System.setSecurityManager(null);
        }
        // A null top means every activity has finished.
        assertNull(host.top());
    }

    @Test
    public void aFlingOnAScrolledListOpensTheRowUnderIt() throws Exception {
        Host host = started("A", "B", "C", "D", "E", "F", "G", "H", "I", "J");
        ListView list = (ListView) view(host, R.id.lst_videos);
        // After the scroll, child indexes no longer match list positions; the test compares the
        // row's own text, so it does not depend on which song that row shows.
        list.setSelection(4);
        host.settle();
        View row = list.getChildAt(1);
        // y lies 5 pixels below the row's top, so the fling starts on that row.
        fling(list, row.getTop() + 5);
        host.settle();
        assertEquals(text(row, R.id.text_name), text(view(host, R.id.detail), R.id.text_name));
    }

    @Test
    public void aStartRegistersForPushAndPlaysTheVideoThatItCarries() throws Exception {
        youTubeInstalled();
        stored(System.currentTimeMillis(), "Twinkle");
        // The extra on the launch intent stands in for a push message; the stored songs make the
        // start go to the list instead of to a first update.
        Host host = Host.launch(new Intent().putExtra("VIDEOID", "vid7"));
        // A non-empty registration id shows that the start registered.
        assertTrue(!GCMRegistrar.getRegistrationId(host.app).isEmpty());
        assertEquals("vid7", playing(host));
    }

    @Test
    public void theListDetailsAndUpdateScreensAddABanner() throws Exception {
        Host host = started("Twinkle");
        // The banner is added as the first child of the ads container.
        assertTrue(((ViewGroup) view(host, R.id.ads01)).getChildAt(0) instanceof AdView);
        host.tap("Twinkle");
        assertTrue(((ViewGroup) view(host, R.id.ads03)).getChildAt(0) instanceof AdView);
        host.back();
        host.tap("Twinkle");
        // Opening the details again leaves one child, so the banner is not added a second time.
        assertEquals(1, ((ViewGroup) view(host, R.id.ads03)).getChildCount());
        shadowOf(host.top()).clickMenuItem(R.id.menu_update);
        host.settle();
        // The update screen has a container with the same ads01 id and gets its own banner.
        assertTrue(((ViewGroup) view(host, R.id.ads01)).getChildAt(0) instanceof AdView);
    }
}
