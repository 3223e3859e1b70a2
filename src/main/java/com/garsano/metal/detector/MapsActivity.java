/*
 * Shows one location passed in from MainActivity: its street and detail text, its latitude and
 * longitude in degrees, minutes and seconds, and a marker with that text on a Google map zoomed in
 * close. onCreate reads the intent extras into fields that onMapReady and the share button use
 * later. The share button hands the location to LocationSharer, or shows a toast when there is
 * none.
 */
package com.garsano.metal.detector;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

	private Location location;
	private TextView latitudeTxt;
	private TextView longitudeTxt;
	private GoogleMap map;

	/**
	 * Formats the latitude in D M S format
	 * @param lat the latitude
	 * @return the latitude in DMS
	 */
	private String formatLatitude(double lat) {
		StringBuilder dms = new StringBuilder();

		double absDegrees = Math.abs(lat);
		// Location.convert with FORMAT_SECONDS yields degrees, minutes and seconds joined by
		// colons. The absolute value is used so that the hemisphere letter carries the sign; for
		// example, -33.5 gives 33° 30' with an S suffix.
		String[] split = Location.convert(absDegrees, Location.FORMAT_SECONDS).split(":");
		dms.append(split[0]).append("°").append(split[1]).append("'").append(split[2]).append("\"");
		dms.append(lat < 0 ? " S" : " N");
		return dms.toString();
	}

	/**
	 * Formats the longitude in DMS format
	 * @param lon the longitude
	 * @return the longitude in DMS
	 */
	private String formatLongitude(double lon) {
		StringBuilder dms = new StringBuilder();
		double absDegrees = Math.abs(lon);
		String[] split = Location.convert(absDegrees, Location.FORMAT_SECONDS).split(":");
		dms.append(split[0]).append("°").append(split[1]).append("'").append(split[2]).append("\"");
		// Negative longitudes are west; all others, including zero, are east.
		dms.append(lon < 0 ? " W" : " E");
		return dms.toString();
	}

	private ImageButton shareButton;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Add a marker at the location and move the camera.

		if (location != null) {
			LatLng position = new LatLng(location.getLatitude(),
					location.getLongitude());

			// The marker's title and snippet are the address texts read in onCreate.
			map.addMarker(new MarkerOptions()
					.position(position)
					.title(address).snippet(addressDetail));
			// The camera centers on the same point at zoom level 17.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location
					.getLatitude(), location.getLongitude()), 17));

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		current_addressdetail = findViewById(R.id.current_addressdetail);
		txtstreet = findViewById(R.id.txtstreet);
		latitudeTxt = findViewById(R.id.txt_lat);
		longitudeTxt = findViewById(R.id.txt_lng);
		shareButton = findViewById(R.id.btMapShare);
		if (shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (location != null) {
						LocationSharer locationSharer = new LocationSharer(
								location, MapsActivity.this);
						locationSharer.share();
					} else {
						Toast.makeText(MapsActivity.this,
								"Location not found", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		Intent intent = getIntent();
		// The fields are reset first, so a missing intent leaves no location and an empty street.
		location = null;
		address = "";
		if (intent != null) {
			location = intent.getParcelableExtra("location");
			address = intent.getStringExtra("address");
			addressDetail = intent.getStringExtra("address_detail");

			// Street text containing "location" in any letter case is cleared instead of shown.
			if (txtstreet != null
					&& !address.toLowerCase().contains("location")
					&& !address.toLowerCase().contains("location")) {
				txtstreet.setText(address);
			} else {
				txtstreet.setText("");
			}

			// The detail line is removed from the layout when it contains "address" or "location".
			if (current_addressdetail != null
					&& !addressDetail.contains("address")
					&& !addressDetail.contains("location")) {
				this.current_addressdetail.setText(addressDetail);
			} else {
				this.current_addressdetail.setVisibility(View.GONE);
			}
			if (location != null) {
				if (latitudeTxt != null)
					latitudeTxt.setText(formatLatitude(location.getLatitude()));
				if (longitudeTxt != null)
					longitudeTxt.setText(formatLongitude(location.getLongitude()));
			}

		}

	}

	private TextView txtstreet;
	private String address;
	private String addressDetail;

	/**
	 * shows the detailed address of the place
	 */
	private TextView current_addressdetail;
}
