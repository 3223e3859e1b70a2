/*
 * Hosts the settings screen. onCreate hides the action bar when one exists and puts a
 * SettingsFragment over the whole content area; no preference headers are built.
 */
package com.garsano.metal.detector;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.List;

public class MyPreferenceActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onBuildHeaders(List<Header> target) {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getActionBar().hide();
        } catch (Exception e) {
            // no action bar to hide
        }
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only SettingsFragment may be attached here by name; any other fragment name is refused.
        return SettingsFragment.class.getName().equals(fragmentName);
    }
}
