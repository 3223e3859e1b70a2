/*
 * Launches InfoActivity with accuracy codes and a field-strength string as intent extras, then
 * checks the screen. The strength chooses the message: 75 gives the warning text, 95 the
 * high-level text, and 0 the not-supported text in place of the reading. The list shows the
 * accelerometer first and the magnetometer second, mapping accuracy code 2 to Medium and code 3 to
 * High.
 */
package com.garsano.metal.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * setup takes the activity through create, start and resume, so its views are filled before
     * any text is read.
     */
    private static InfoActivity launch(String strength) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("acc_accr", "2").putExtra("mag_accr", "3").putExtra("mag_str", strength);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    private static String text(InfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void strengthBandsChooseTheMessage() {
        InfoActivity yellow = launch("75");
        // endsWith checks the space before the number and the unit character exactly.
        assertTrue(text(yellow, R.id.txtmag_str).endsWith(" 75 µT"));
        assertTrue(text(yellow, R.id.txtMessage).startsWith(yellow.getString(R.string.warning)));

        InfoActivity red = launch("95");
        assertTrue(text(red, R.id.txtmag_str).endsWith(" 95 µT"));
        assertTrue(text(red, R.id.txtMessage).startsWith(red.getString(R.string.highlevel)));

        InfoActivity none = launch("0");
        assertEquals(none.getString(R.string.notsupport), text(none, R.id.txtmag_str));
        assertEquals(none.getString(R.string.mess), text(none, R.id.txtMessage));
    }

    @Test
    public void listShowsBothSensorsWithAccuracyWords() {
        ListView list = launch("50").findViewById(R.id.listv1);

        TextView[] acceleration = row(list, 0);
        assertEquals("Acceleration Sensor", acceleration[0].getText().toString());
        assertEquals("Medium", acceleration[1].getText().toString());
        TextView[] magnetic = row(list, 1);
        assertEquals("Magnetic Sensor", magnetic[0].getText().toString());
        assertEquals("High", magnetic[1].getText().toString());
    }

    private static TextView[] row(ListView list, int position) {
        // getView is called on the adapter with no recycled view, so a row is built even if the
        // ListView has not laid it out.
        android.view.View row = list.getAdapter().getView(position, null, list);
        return new TextView[] {row.findViewById(R.id.txt_name), row.findViewById(R.id.txt_status)};
    }
}
