/*
 * Fills a platform PreferenceFragment from the preferences XML resource, after the superclass
 * setup. The annotation silences warnings from this deprecated framework API.
 */
package com.garsano.metal.detector;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings that MainActivity reads: sound alert, keep screen on and text colour.
 */
public class SettingsFragment extends PreferenceFragment {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
