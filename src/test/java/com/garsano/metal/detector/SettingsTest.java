/*
 * Follows the settings path from end to end. The menu item on MainActivity opens
 * MyPreferenceActivity, whose fragment shows the defaults: sound on, screen-on off, colour -1.
 * Picking the second swatch in the colour dialog stores the second entry of text_colors. After a
 * pause and resume, MainActivity paints its strength text in that colour.
 */
package com.garsano.metal.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.thebluealliance.spectrum.SpectrumPalette;
import com.thebluealliance.spectrum.SpectrumPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void chosenTextColourColoursMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.preferences);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyPreferenceActivity.class.getName(), open.getComponent().getClassName());

        MyPreferenceActivity settings =
                Robolectric.buildActivity(MyPreferenceActivity.class, open).setup().get();
        // The settings fragment is the one placed in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(((CheckBoxPreference) fragment.findPreference("enable_soundalert")).isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("checkbox_screenon")).isChecked());
        SpectrumPreference colour = (SpectrumPreference) fragment.findPreference("text_color");
        assertEquals(-1, colour.getColor());

        // Idling lets the fragment's list be built and filled before one of its rows is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Position 2 is the third row, after the two checkboxes. Clicking it opens the dialog that
        // holds the palette.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        SpectrumPalette palette = ShadowDialog.getLatestDialog().findViewById(R.id.palette);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int yellow = settings.getResources().getIntArray(R.array.text_colors)[1];
        assertEquals(yellow, PreferenceManager.getDefaultSharedPreferences(settings)
                .getInt("text_color", -1));
        // A pause and resume is enough for MainActivity to read the stored colour and apply it to
        // the strength text.
        main.pause().resume();
        assertEquals(yellow, ((TextView) main.get().findViewById(R.id.tv)).getCurrentTextColor());
    }
}
