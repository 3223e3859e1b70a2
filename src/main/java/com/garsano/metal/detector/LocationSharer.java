package com.garsano.metal.detector;

import android.content.Intent;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shares the coordinates as a maps link through the system chooser.
 */
public class LocationSharer {
	Location location;
	AppCompatActivity activity;

	/**
	 * Instantiates a new LocationSharer object with location set to
	 * location
	 * 
	 * @param location the location to share
	 * @param activity the activity that starts the share chooser
	 */
	public LocationSharer(Location location, AppCompatActivity activity) {
		super();
		this.location = location;
		this.activity = activity;
	}

	/**
	 * shares location, if location not null
	 */
	public void share() {

		// With a null location nothing is shared and no chooser opens.
		if (location != null) {
			// Coordinates use Java's double text form, e.g. 48.8583,2.2945.
			String shareBody = "https://www.google.com/maps?q="
					+ location.getLatitude() + "," + location.getLongitude();
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent
					.putExtra(Intent.EXTRA_SUBJECT, "Here is my location");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			activity.startActivity(Intent.createChooser(sharingIntent,
					"Share via"));
		}

	}

}
