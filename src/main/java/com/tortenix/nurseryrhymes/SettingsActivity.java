package com.tortenix.nurseryrhymes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences that the list, the details and the start read, with the same defaults.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
