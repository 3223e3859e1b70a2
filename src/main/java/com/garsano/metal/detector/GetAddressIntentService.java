/*
 * Runs on a worker thread to reverse-geocode the Location passed in the intent to one address, and
 * reports it through the ResultReceiver also passed in the intent. Result codes are 0 for no
 * location, 1 for no address or a failed lookup, and 2 for success. On success the detail is a
 * "sub-admin area, admin area, country" string and the result is the feature name.
 */
package com.garsano.metal.detector;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

//background service that resolves an address for a location
public class GetAddressIntentService extends IntentService {

    /**
     * Reassigned from each intent and read by sendResult, so it must be set before any result is
     * sent.
     */
    private ResultReceiver receiver;

    public GetAddressIntentService() {
        super("GetAddressIntentService");
    }

    /**
     * Packs the two strings under the keys address_detail and address_result for the receiver.
     */
    private void sendResult(int resultCode, String message , String location) {
        Bundle bundle = new Bundle();
        bundle.putString("address_detail",message);
        bundle.putString("address_result",location);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            String text = "Sorry, can't get address for you";
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // Without a receiver there is nowhere to report, so the request is dropped without any
        // result.
        receiver = intent.getParcelableExtra("add_receiver");
        if(receiver == null)
            return;
        Location location = intent.getParcelableExtra("add_location");
        if (location == null) {
            sendResult(0,"No location", "No location");
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        // Any geocoder exception leaves addresses null, which then falls through to result code 1.
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
        } catch (Exception ioException) {
        }
        if (addresses == null || addresses.size() == 0) {
            sendResult(1,"No address", "No address");
            return;
        } else {
            try {
                Address address = addresses.get(0);
                StringBuffer buffer = new StringBuffer();

                String subAdminArea = address.getSubAdminArea();
                // Skips a null area and the literal text "null". In that case the string begins
                // with ", ", so admin area Ontario and country Canada give ", Ontario, Canada".
                if(subAdminArea != null && !subAdminArea.equals("null"))
                    buffer.append(address.getSubAdminArea());

                if (address.getAdminArea() != null)
                    buffer.append(", " + address.getAdminArea());
                buffer.append(", " + address.getCountryName());
                String addressString =  buffer.toString();
                sendResult(2, addressString, address.getFeatureName());
            }
            catch (Exception e)
            {
                // An exception at this point means no result is sent at all.
                e.printStackTrace();
            }
        }
    }
}
