/*
 * Runs the content update through EmsUpdator and reports the outcome to the caller through
 * setResult. A button starts the update when the network is available, and progress comes in
 * through the EmsUpdateInterface methods UpdateItemToList and UpdateCompleted. A completed run
 * that still leaves the updater reporting never-updated is retried, up to four runs in all.
 * RESULT_OK is returned once an update has ever finished and RESULT_CANCELED otherwise;
 * MainActivity's first-run path relies on this choice.
 */
package com.tortenix.nurseryrhymes;

import Utility.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class UpdateScreenActivity extends Activity implements
        EmsUpdateInterface {

    EmsUpdator emsUpdator;
    MSDatabaseHelper dh;
    /**
     * Counts every completed run, successful or not, because UpdateCompleted increments it
     * unconditionally.
     */
    int failedAttempt = 0;
    /**
     * Stops repeated taps from starting a second run while one is in progress; UpdateCompleted
     * resets it.
     */
    boolean UpdateStarted = false;
    ProgressDialog progressDialog;

    int itemCount = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.updatelayout);

        dh = new MSDatabaseHelper(this);
        emsUpdator = new EmsUpdator(this, dh);
        boolean neverUpdated = emsUpdator.neverUpdated();

        TextView txtUpdateMsg = (TextView) findViewById(R.id.txtUpdateMsg);

        Button btnUpdate = (Button) findViewById(R.id.btnUpdate);

        // First run shows the introduction text and the accept label; otherwise a pending-update
        // message with the layout's default button text.
        if (neverUpdated) {
            txtUpdateMsg.setText(R.string.str_firstupdate);
            btnUpdate.setText(R.string.btnupdateaccepttext);

        } else {
            txtUpdateMsg.setText(R.string.str_pendingupdate);
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startUpdate();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uptCancelPressed();
            }
        });

        // Google ADS

        // Create an ad.
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ads01);
        layout.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // End Google ADS

    }

    @Override
    protected void onDestroy() {
        // The helper opened in onCreate is closed with the activity.
        dh.closeDatabase();
        super.onDestroy();

    }

    private void startUpdate() {

        // Without a network no update starts, and a dialog says so.
        if (Utils.isNetworkAvailable(this)) {

            if (!UpdateStarted) {
                emsUpdator.StartUpdate(false);
                UpdateStarted = true;

                // The dialog is created only after StartUpdate, and both callbacks below use it.
                progressDialog = ProgressDialog.show(this,
                        getString(R.string.progress_title),
                        getString(R.string.progress_content));
            }

        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.msg_nonet_title);
            alertDialog.setMessage(R.string.msg_nonet_content);

            alertDialog.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        }
    }

    /**
     * Without any completed update the caller gets RESULT_CANCELED, which makes MainActivity
     * finish; otherwise RESULT_OK, so the main screen loads.
     */
    public void uptCancelPressed() {

        if (emsUpdator.neverUpdated()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    public void UpdateItemToList(ItemDetails sd) {

        // The count is updated every fifth item, showing 5, 10, 15 and so on; items in between do
        // not change the message.
        itemCount++;
        if (itemCount % 5 == 0) {
            progressDialog.setMessage(String.format(
                    getString(R.string.progress_update), itemCount));
        }
    }

    public void UpdateCompleted(boolean updated) {

        UpdateStarted = false;
        progressDialog.dismiss();
        // Trace: runs that leave the updater never-updated bring failedAttempt to 1, 2 and 3, each
        // starting another run; the fourth brings it to 4, which exceeds 3 and ends with
        // RESULT_CANCELED.
        failedAttempt++;

        if (!emsUpdator.neverUpdated()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (failedAttempt <= 3) {
            startUpdate();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }
}
