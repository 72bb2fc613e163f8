/*
 * Tests the download of the song list from the local server: the first-run update screen, parsing
 * and storing, progress, falling back to the secondary server, repeated attempts, cancelling, a
 * missing network, an update started from the menu, and background updates on later starts. Each
 * test puts a feed into served, optionally seeds stored songs with a chosen LastUpdate age,
 * launches through Host, and checks the top activity, the list, the dialogs, the database or the
 * request count. Stored data four days old is left alone; at five days a start updates it.
 */
package com.tortenix.nurseryrhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTest {

    /**
     * Milliseconds in a day, 86,400,000, the unit in which LastUpdate is stored.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void firstRunDownloadsStoresAndShowsTheListInTitleOrder() throws Exception {
        served.put("/primary/nurseryrhymes.xml", songs("Twinkle", "Baa Baa", "Humpty"));
        Host host = Host.launch(null);
        // With no stored songs, the start leads to the update screen showing the first-run text.
        assertEquals(UpdateScreenActivity.class, host.top().getClass());
        assertEquals(host.top().getString(R.string.str_firstupdate), text(host.top().getWindow().getDecorView(), R.id.txtUpdateMsg));
        assertEquals(host.top().getString(R.string.btnupdateaccepttext), text(host.top().getWindow().getDecorView(), R.id.btnUpdate));

        // tap settles, so the download, the parse and the storing all finish before the next line.
        host.tap(host.top().getString(R.string.btnupdateaccepttext));

        assertEquals(MainActivity.class, host.top().getClass());
        ListView list = host.top().findViewById(R.id.lst_videos);
        assertEquals(3, list.getCount());
        // Ordered by title as Baa Baa, Humpty, Twinkle, so positions 0 and 2 hold Baa Baa and
        // Twinkle.
        assertEquals("Baa Baa", ((ItemDetails) list.getItemAtPosition(0)).ItemTitle);
        assertEquals("Twinkle", ((ItemDetails) list.getItemAtPosition(2)).ItemTitle);
        // The description is stored with real markup, unescaped from the feed's &lt;b&gt;.
        assertEquals("<b>Humpty</b> sung", ((ItemDetails) list.getItemAtPosition(1)).ItemDesc);
    }

    @Test
    public void aFeedWithLineBreaksBetweenItsElementsStoresTheSameSongs() throws Exception {
        // Example: <song><F1> becomes <song> followed by a line break and four spaces before <F1>,
        // putting whitespace between every pair of elements.
        served.put("/primary/nurseryrhymes.xml", songs("Twinkle", "Humpty").replace("><", ">\n    <"));
        Host host = Host.launch(null);
        host.tap(host.top().getString(R.string.btnupdateaccepttext));
        assertEquals(MainActivity.class, host.top().getClass());
        ItemDetails first = (ItemDetails) ((ListView) host.top().findViewById(R.id.lst_videos)).getItemAtPosition(0);
        // Humpty sorts first and keeps the id 2 and the video vid2 it had in the feed.
        assertEquals("2", first.ItemID);
        assertEquals("Humpty", first.ItemTitle);
        assertEquals("vid2", first.VIDEOID);
    }

    @Test
    public void theProgressCountsEveryFifthStoredItem() throws Exception {
        // Six items reach only one multiple of five, so the last progress message carries 5.
        served.put("/primary/nurseryrhymes.xml", songs("A", "B", "C", "D", "E", "F"));
        Host host = Host.launch(null);
        host.tap(host.top().getString(R.string.btnupdateaccepttext));
        // The progress dialog is still the latest dialog once the update is done.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(host.top().getString(R.string.progress_update), 5),
                shadowOf(progress).getMessage().toString());
    }

    @Test
    public void aFailingPrimaryFallsBackToTheSecondary() throws Exception {
        // Nothing is served under /primary/, so the primary answers 404 and the feed comes from
        // the secondary.
        served.put("/secondary/nurseryrhymes.xml", songs("Humpty"));
        Host host = Host.launch(null);
        host.tap(host.top().getString(R.string.btnupdateaccepttext));
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(1, ((ListView) host.top().findViewById(R.id.lst_videos)).getCount());
    }

    @Test
    public void anUpdateThatStoresNothingRunsFourTimesThenCloses() throws Exception {
        served.put("/primary/nurseryrhymes.xml", songs());
        Host host = Host.launch(null);
        host.tap(host.top().getString(R.string.btnupdateaccepttext));
        // Each attempt fetches once from the primary, which answers every time, so four attempts
        // make four requests.
        assertEquals(4, requests.get());
        // After the last attempt the app closes itself.
        assertNull(host.top());
    }

    @Test
    public void aRetryShowsItsProgressAndATapStartsNoSecondUpdate() throws Exception {
        served.put("/primary/nurseryrhymes.xml", songs());
        Host host = Host.launch(null);
        UpdateScreenActivity screen = (UpdateScreenActivity) host.top();
        screen.findViewById(R.id.btnUpdate).performClick();
        // Runs main-looper tasks one at a time until the first attempt has failed, stopping short
        // of what settle would run next.
        while (screen.failedAttempt == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The retry that follows the failure shows the progress dialog.
        assertTrue(screen.progressDialog.isShowing());
        screen.findViewById(R.id.btnUpdate).performClick();
        // Two requests: the first attempt and the retry; the second tap adds none.
        assertEquals(2, requests.get());
    }

    @Test
    public void cancelOnTheFirstRunClosesTheApp() throws Exception {
        Host host = Host.launch(null);
        // On the first run there is nothing to fall back to, so cancel closes the app.
        host.tap(host.top().getString(R.string.btn_cancel));
        assertNull(host.top());
    }

    @Test
    public void withoutNetworkTheUpdateSaysSoAndStartsNothing() throws Exception {
        served.put("/primary/nurseryrhymes.xml", songs("Humpty"));
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the connectivity check reports that there is none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Host host = Host.launch(null);
        host.tap(host.top().getString(R.string.btnupdateaccepttext));
        assertEquals(app.getString(R.string.msg_nonet_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No request reached the server, and the update screen stays on top.
        assertEquals(0, requests.get());
        assertEquals(UpdateScreenActivity.class, host.top().getClass());
    }

    @Test
    public void theMenusUpdateShowsThePendingUpdateAndCancelReturns() throws Exception {
        // A fresh stamp, so the start goes straight to the list.
        stored(System.currentTimeMillis(), "Humpty");
        Host host = Host.launch(null);
        shadowOf(host.top()).clickMenuItem(R.id.menu_update);
        host.settle();
        assertEquals(UpdateScreenActivity.class, host.top().getClass());
        // Reached from the menu, the screen shows the pending-update text instead of the first-run
        // one.
        assertEquals(host.top().getString(R.string.str_pendingupdate), text(host.top().getWindow().getDecorView(), R.id.txtUpdateMsg));
        host.tap(host.top().getString(R.string.btn_cancel));
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void aLaterStartUpdatesInTheBackgroundWhenFiveDaysOld() throws Exception {
        served.put("/primary/nurseryrhymes.xml", songs("Humpty", "Twinkle"));
        // Five days old at launch, old enough for the start to update.
        stored(System.currentTimeMillis() - 5 * DAY, "Humpty");
        // launch settles, and with the direct executor the background update finishes before it
        // returns.
        Host.launch(null);
        MSDatabaseHelper dh = new MSDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(2, dh.selectAllItemsCount());
        // LastUpdate was rewritten to about the current time.
        assertTrue(System.currentTimeMillis() - dh.getPreference("LastUpdate") < DAY);
    }

    @Test
    public void aBackgroundUpdateThatReachesNoServerKeepsTheLastUpdateTime() throws Exception {
        stored(System.currentTimeMillis() - 5 * DAY, "Humpty");
        Host.launch(null);
        // With nothing served, both servers answer 404, one request each.
        assertEquals(2, requests.get());
        // UpdateRequired is still true, so LastUpdate kept its old value.
        assertTrue(new EmsUpdator(null, new MSDatabaseHelper(RuntimeEnvironment.getApplication())).UpdateRequired());
    }

    @Test
    public void aLaterStartDoesNotUpdateWhenFreshOrAutoUpdateIsOff() throws Exception {
        served.put("/primary/nurseryrhymes.xml", songs("Humpty", "Twinkle"));
        // Four days old, which is not old enough to update.
        stored(System.currentTimeMillis() - 4 * DAY, "Humpty");
        Host.launch(null);
        // Set after the first launch and before the second.
        preference("pref_autoupdate", false);
        // Thirty days old, but with pref_autoupdate off.
        stored(System.currentTimeMillis() - 30 * DAY, "Humpty");
        Host.launch(null);
        // Neither start fetched anything.
        assertEquals(0, requests.get());
    }
}
