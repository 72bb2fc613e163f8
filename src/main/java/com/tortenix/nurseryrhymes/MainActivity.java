/*
 * Shows the song list from the local database and a detail pane in one layout, sliding between
 * them with animations, horizontal flings, the back key and a back image button. On create, if the
 * updater reports that no update has ever run, it launches UpdateScreenActivity with UPDATE_AUTO
 * and builds the main screen only when that returns RESULT_OK. Otherwise it builds the screen at
 * once and may start a background update, depending on the auto-update preference. The _isBack
 * flag is the state shared by the handlers: viewSongInfo clears it to show details, and
 * onGoBackPressed sets it to return to the list. Preferences choose the row layout, whether a tap
 * plays the video directly, and whether the detail thumbnail is shown.
 */
package com.tortenix.nurseryrhymes;

import Utility.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles row taps through onItemClick, and the detail back button through onClick, which only
 * goes back to the list.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    VideoImageListAdapter adapter;

    SharedPreferences sharedPrefs;
    MSDatabaseHelper dh;

    private GestureDetector gestureDetector;
    /**
     * Fling limits checked in MyGestureDetector, in pixels and pixels per second: more than 100 px
     * of horizontal travel, at most 50 px of vertical drift, and horizontal speed above 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 50;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    View vw_master;
    View vw_detail;
    boolean IsTablet = false;

    /**
     * Request codes for UpdateScreenActivity; onActivityResult acts only on UPDATE_AUTO, so a
     * manual update's result is ignored.
     */
    static final int UPDATE_AUTO = 0;
    static final int UPDATE_MANUAL = 1;

    ListView listView;

    TextView tvTitle;
    TextView tvDesc;
    ImageView img;

    ImageLoader imageLoader;
    /**
     * True while the master list is the visible pane, false while the detail pane is shown; starts
     * true to match the initial layout.
     */
    boolean _isBack = true;
    ImageButton btnBack;

    private Animation mSlideInLeft;
    private Animation mSlideInRight;
    private Animation mSlideOutLeft;
    private Animation mSlideOutRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dh = new MSDatabaseHelper(this);
        super.onCreate(savedInstanceState);

        Utils.GCMCheckAndRegister(this);

        EmsUpdator emsUpdator = new EmsUpdator(this, dh);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this
                .getApplicationContext()));

        sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        IsTablet = Utils.isTablet(getApplicationContext());

        // On this path no content view is set here; the screen stays empty until onActivityResult
        // receives the update screen's result.
        if (emsUpdator.neverUpdated()) {

            // should display intro screen
            try {
                Intent i = new Intent(MainActivity.this,
                        UpdateScreenActivity.class);
                // Any failure to start the update screen is swallowed, which leaves the activity
                // without a layout.
                startActivityForResult(i, UPDATE_AUTO);
            } catch (Exception e) {
            }

        } else {

            // display master screen

            loadMainScreen();

            // Auto-update defaults to on when the preference has never been saved.
            if (sharedPrefs.getBoolean("pref_autoupdate", true)) {
                if (emsUpdator.UpdateRequired()) {
                    emsUpdator.StartUpdate(true);
                }
            }

        }

        // Extras are handled on both branches, including the first-run path before the main screen
        // exists.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            Utils.processBundleExtras(this.getApplicationContext(), extras);
        }

    }

    /**
     * Called from onCreate, or from onActivityResult after a successful first update; it sets the
     * content view, so every view reference below must be looked up again after it runs.
     */
    private void loadMainScreen() {
        setContentView(R.layout.activity_master_detail);

        vw_master = findViewById(R.id.master);
        vw_detail = findViewById(R.id.detail);
        listView = (ListView) vw_master.findViewById(R.id.lst_videos);

        tvTitle = (TextView) vw_detail.findViewById(R.id.text_name);
        tvDesc = (TextView) vw_detail.findViewById(R.id.text_desc);
        img = (ImageView) vw_detail.findViewById(R.id.image);
        btnBack = (ImageButton) vw_detail.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(this);

        vw_master.setVisibility(View.VISIBLE);
        // The screen always opens on the list, consistent with _isBack starting true.
        vw_detail.setVisibility(View.GONE);

        List<ItemDetails> songList = dh.selectAllItems();

        // The simple-list preference picks the compact row layout; the adapter also checks which
        // layout it was given when loading images.
        if (sharedPrefs.getBoolean("pref_simplelist", false)) {
            adapter = new VideoImageListAdapter(getApplicationContext(),
                    R.layout.rowsimple_masterdetail, songList);
        } else {
            adapter = new VideoImageListAdapter(getApplicationContext(),
                    R.layout.row_masterdetail, songList);
        }

        // Gesture detection
        gestureDetector = new GestureDetector(getApplicationContext(),
                new MyGestureDetector());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The list and the detail scroll view feed touches to the same detector, so a fling works
        // on either pane; the detector's result is returned so normal scrolling and clicks carry
        // on when it does not consume the event.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        ScrollView scrollview = (ScrollView) vw_detail
                .findViewById(R.id.scrollview);
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // A long press on a list row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        initAnimation();

        // Set Font for the different Views

        Utils.setFontAllView((ViewGroup) vw_master);
        Utils.setFontAllView((ViewGroup) vw_detail);

        Button btnPlayAll = (Button) vw_master.findViewById(R.id.btn_playall);

        // Play-all is offered only when the YouTube API service is available; the context menu
        // hides its play-all entry under the same check.
        if (Utils.isYouTubeApiServiceAvailable(getApplicationContext())) {

            btnPlayAll.setVisibility(View.VISIBLE);

            btnPlayAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The playlist is read from the database again at click time, in database
                    // order, rather than taken from the adapter.
                    List<ItemDetails> songList = dh.selectAllItems();
                    ArrayList<String> playlist = new ArrayList<String>();
                    if (songList != null) {

                        for (ItemDetails s : songList) {
                            playlist.add(s.VIDEOID);
                        }

                        Utils.ViewSongListOnYoutube(playlist,
                                getApplicationContext());
                    }
                }
            });
        } else {
            btnPlayAll.setVisibility(View.GONE);
        }

        // Google ADS

        // Create an ad.
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ads01);
        // The banner goes into the ads01 container of the master layout.
        layout.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // End Google ADS
    }

    /**
     * Acts only when the tapped adapter is a VideoImageListAdapter; the play-direct preference
     * (default off) chooses between opening the video and showing the detail pane.
     */
    public void onItemClick(AdapterView<?> adp, View view, int position,
                            long id) {

        if (adp != null) {

            if (adp.getAdapter() instanceof VideoImageListAdapter) {

                if (sharedPrefs.getBoolean("pref_playdirect", false)) {
                    viewVideo(position);
                } else {
                    viewSongInfo(position);
                }
            }
        }
    }

    /**
     * Visibility changes first, then both panes animate: on the way back the detail slides out to
     * the right while the list slides in from the left, and the reverse when opening details.
     * Exceptions are swallowed.
     */
    private void showView(boolean isBack) {
        try {
            if (isBack) {

                vw_master.setVisibility(View.VISIBLE);
                vw_detail.setVisibility(View.GONE);
                vw_detail.startAnimation(mSlideOutRight);
                vw_master.startAnimation(mSlideInLeft);

            } else {

                vw_master.setVisibility(View.GONE);
                vw_detail.setVisibility(View.VISIBLE);
                vw_master.startAnimation(mSlideOutLeft);
                vw_detail.startAnimation(mSlideInRight);

            }

        } catch (Exception e) {

        }
    }

    private void initAnimation() {
        mSlideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_left_in);
        mSlideOutRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_right_out);

        mSlideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_right_in);
        mSlideOutLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_left_out);
    }

    /**
     * The item comes from the list view at the given position and is opened on YouTube by its
     * VIDEOID.
     */
    private void viewVideo(int position) {

        ItemDetails sd = (ItemDetails) listView.getItemAtPosition(position);
        Utils.ViewSongOnYoutube(sd.VIDEOID, getApplicationContext());

    }

    /**
     * Clears _isBack and switches panes before it fills them, so the detail pane shows even while
     * its text and image are still being set.
     */
    private void viewSongInfo(int position) {

        _isBack = false;

        showView(_isBack);

        final ItemDetails sd = (ItemDetails) listView.getItemAtPosition(position);

        tvTitle.setText(sd.ItemTitle);
        // The description is stored as HTML and is rendered with Html.fromHtml.
        tvDesc.setText(Html.fromHtml(sd.ItemDesc));

        // The thumbnail preference defaults to on; tablets load the high-resolution image and
        // other devices the medium one.
        if (sharedPrefs.getBoolean("pref_detailthumb", true)) {

            if (IsTablet) {
                imageLoader.displayImage(sd.imageHighURL(), img);
            } else {
                imageLoader.displayImage(sd.imageMediumURL(), img);
            }

            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Utils.ViewSongOnYoutube(sd.VIDEOID, v.getContext());
                }
            });

            img.setVisibility(View.VISIBLE);
            RelativeLayout layout_playicon = (RelativeLayout) vw_detail
                    .findViewById(R.id.layout_playicon);
            // With the thumbnail shown, the play-icon layout becomes transparent over the image;
            // without it, the layout gets the orange button background.
            layout_playicon.setBackgroundColor(Color.TRANSPARENT);

        } else {
            img.setVisibility(View.GONE);
            RelativeLayout layout_playicon = (RelativeLayout) vw_detail
                    .findViewById(R.id.layout_playicon);

            layout_playicon.setBackgroundResource(R.drawable.ui_button_orange);
        }

        // The thumbnail, the play button and the play icon all open the same video; the listeners
        // are set again on every call, so each captures the item currently shown.
        ImageButton btnPlay = (ImageButton) vw_detail
                .findViewById(R.id.btn_play);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Utils.ViewSongOnYoutube(sd.VIDEOID, v.getContext());
            }
        });

        ImageButton btn_play_icon = (ImageButton) vw_detail
                .findViewById(R.id.btn_play_icon);

        btn_play_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Utils.ViewSongOnYoutube(sd.VIDEOID, v.getContext());
            }
        });

        // Google ADS

        // Create an ad.
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ads03);
        // The ads03 container is emptied first, so opening details several times leaves only one
        // banner.
        layout.removeAllViews();
        layout.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // End Google ADS

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // The menu is built only for the song list, and play-all is removed when the YouTube API
        // service is missing.
        if (v.getId() == R.id.lst_videos) {

            MenuInflater inflater = getMenuInflater();
            menu.setHeaderTitle(R.string.slmenu_title);
            inflater.inflate(R.menu.itemlistmenu, menu);
            if (!Utils.isYouTubeApiServiceAvailable(getApplicationContext())) {
                menu.removeItem(R.id.slmenu_playall);
            }

        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info holds the position of the long-pressed row, which feeds the same viewVideo
        // and viewSongInfo paths as a tap.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        if (item.getItemId() == R.id.slmenu_watch) {

            viewVideo(info.position);

        } else if (item.getItemId() == R.id.slmenu_info) {

            viewSongInfo(info.position);

        } else if (item.getItemId() == R.id.slmenu_playall) {
            // Same playlist building as the play-all button: every stored item's VIDEOID, in
            // database order.
            List<ItemDetails> songList = dh.selectAllItems();
            ArrayList<String> playlist = new ArrayList<String>();
            if (songList != null) {

                for (ItemDetails s : songList) {
                    playlist.add(s.VIDEOID);
                }

                Utils.ViewSongListOnYoutube(playlist, getApplicationContext());
            }

        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        Intent i;

        // Settings opens as a plain activity; a manual update uses UPDATE_MANUAL, whose result
        // onActivityResult does not handle.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                i = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(i);
                break;
            case R.id.menu_update:
                i = new Intent(MainActivity.this, UpdateScreenActivity.class);
                startActivityForResult(i, UPDATE_MANUAL);

                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a first-run update, RESULT_OK builds the main screen; any other result finishes
        // the activity, because on that path no layout has been set.
        switch (requestCode) {
            case UPDATE_AUTO:
                if (resultCode == Activity.RESULT_OK) {
                    loadMainScreen();
                } else {
                    finish();
                }
                break;

        }

    }

    /**
     * Turns a horizontal fling into navigation: a fling on the list opens the row under the
     * starting point, and a fling on the detail pane goes back.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {

                boolean gesturefound = false;

                // Example: a fling from (300, 200) to (150, 230) drifts 30 px vertically, which is
                // within 50; it travels 150 px left, which is over 100; with velocityX of -400 its
                // speed of 400 exceeds 200, so it counts. Drift over 50 px rejects the fling at
                // once.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {

                    return false;
                }

                // Left and right flings are treated the same; the direction only decides whether
                // the fling qualifies.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    gesturefound = true;

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    gesturefound = true;

                }

                if (gesturefound) {

                    if (_isBack) {

                        // The row is found from the fling's starting point, not its end.
                        int index = listView.pointToPosition((int) e1.getX(),
                                (int) e1.getY());

                        // Shows the details of the swiped item
                        viewSongInfo(index);

                    } else {
                        onGoBackPressed();
                    }

                }

            } catch (Exception e) {
            }
            // Always reports the fling as not consumed, including after navigating; exceptions are
            // swallowed.
            return false;
        }

    }

    @Override
    public void onBackPressed() {

        // Back from the detail pane returns to the list; on the list it asks before exiting.
        if (!_isBack) {
            onGoBackPressed();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.msg_exit_title);
            alertDialog.setMessage(R.string.msg_exit_content);

            // "Yes" sits in the dialog's negative button slot and "No" in the positive one.
            alertDialog.setNegativeButton(R.string.btn_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                MainActivity.this.finish();
                                // After finishing, the whole process is ended with System.exit(0).
                                System.exit(0);
                            } catch (Exception e) {

                            }
                        }
                    });

            alertDialog.setPositiveButton(R.string.btn_no, null);

            alertDialog.show();
        }

    }

    /**
     * Registered only on the detail back button.
     */
    public void onClick(View v) {
        onGoBackPressed();
    }

    /**
     * Does nothing when the list is already shown; otherwise it sets _isBack and plays the return
     * animation.
     */
    public void onGoBackPressed() {
        if (!_isBack) {
            _isBack = !_isBack;
            showView(_isBack);
        }
    }
}
