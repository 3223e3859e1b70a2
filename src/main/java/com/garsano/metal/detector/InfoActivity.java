/*
 * Shows details from the launching intent: the magnetic strength in µT, colour-coded by level,
 * with a matching message, and a two-row list of the acceleration and magnetic sensors with their
 * accuracy strings. onCreate reads the extras and sets the texts. onStart then rebuilds the list
 * from the accuracy values that onCreate stored.
 */
package com.garsano.metal.detector;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class InfoActivity extends AppCompatActivity {
    /**
     * Backing list for the adapter. It is created in onCreate and refilled in onStart.
     */
    private ArrayList<MetalReading> sensors;
    private ListView listView;
    private AddressAdapter adapter = null;
    private String accelerationAccuracy;
    private String magneticAccuracy;
    private String magneticStrength;
    private TextView messageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        listView = findViewById(R.id.listv1);
        messageView = findViewById(R.id.txtMessage);
        // Created before the intent check, so onStart can still clear it when onCreate returns
        // early.
        sensors = new ArrayList<MetalReading>();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            accelerationAccuracy = intent.getStringExtra("acc_accr");
            magneticAccuracy = intent.getStringExtra("mag_accr");
            magneticStrength = intent.getStringExtra("mag_str");

            TextView txtMagStr = findViewById(R.id.txtmag_str);
            // parseFloat throws for a missing or non-numeric extra. The catch below then leaves
            // the texts as far as they had been set.
            float mag_reading_fl = Float.parseFloat(magneticStrength);
            // Keeps the layout's message text so the warning or highlevel string can be prefixed
            // to it.
            String message = messageView.getText().toString();
            // Green is the default and is overwritten below for readings above 60.
            txtMagStr.setText(Html.fromHtml( getResources().getString(R.string.mag_strength)
                    + ' ' + "<font color='#00AA8D'>" + Math.round( mag_reading_fl) + " µT" + "</font>"));
            // Bands are above 60 and below 90 for yellow, 90 or more for red, and exactly 0 for no
            // sensor. For example, 75.4 rounds to 75 and shows "75 µT" in yellow with the warning
            // prefix.
            if(mag_reading_fl > 60 && mag_reading_fl < 90){
                txtMagStr.setText(Html.fromHtml( getResources().getString(R.string.mag_strength)
                        + ' ' + "<font color='#FFD740'>" + Math.round( mag_reading_fl) + " µT" +  "</font>"));
                message = getResources().getString(R.string.warning) + message;
                messageView.setText(message);

            }else if(mag_reading_fl >= 90){
                txtMagStr.setText(Html.fromHtml( getResources().getString(R.string.mag_strength)
                        + ' ' + "<font color='#ff4433'>" + Math.round( mag_reading_fl) + " µT" + "</font>"));
                message = getResources().getString(R.string.highlevel) + message;
                messageView.setText(message);

            }else if(mag_reading_fl == 0){
                // Zero replaces the whole message instead of prefixing it, and it swaps the value
                // for the red not-supported text.
                txtMagStr.setText( getResources().getString(R.string.notsupport));
                txtMagStr.setTextColor(Color.RED);
                message = getResources().getString(R.string.mess);
                messageView.setText(message);
            }else {
                // Readings from just above 0 up to 60, and negative readings, keep the green value
                // and the layout's message.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void onStart() {
        super.onStart();
        // Both accuracy strings stay null if the intent was missing, or if its extras were.
        MetalReading accelerationSensor = new MetalReading("Acceleration Sensor", accelerationAccuracy);
        MetalReading magneticSensor = new MetalReading("Magnetic Sensor", magneticAccuracy);
        // Clearing first keeps the list at two rows when onStart runs again, for example when the
        // activity returns to the foreground.
        sensors.clear();
        sensors.add(accelerationSensor);
        sensors.add(magneticSensor);
        adapter = new AddressAdapter(this, R.layout.mem_list_layout, R.id.txt_name, sensors);
        listView.setAdapter(adapter);
    }
}
