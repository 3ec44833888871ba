/*
 * Shows a map with one marker at coordinates passed in the launching intent's "Latitude" and
 * "Longitude" extras. onCreate inflates the layout and asks the map fragment for its map
 * asynchronously. onMapReady then places a marker titled with the app name and centres the camera
 * there. Any exception in either step is logged under "MAPS" and otherwise ignored.
 */
package com.lantaren.nfctime;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			
	        setContentView(R.layout.activity_maps);
			
	        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
		    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		    mapFragment.getMapAsync(this);
		} catch (Exception e) {
			Log.e("MAPS", e.toString());
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		try 
		{
			// requireNonNull throws when the intent has no extras, so no marker is added and the
			// camera stays put.
			double lLatitude = Objects.requireNonNull(getIntent().getExtras()).getDouble("Latitude");
			double lLongitude = getIntent().getExtras().getDouble("Longitude");
	      
		    LatLng coords = new LatLng(lLatitude, lLongitude);
		    googleMap.addMarker(new MarkerOptions()
		        .position(coords)
		        .title(getBaseContext().getString(R.string.app_name)));
	      
		    // Zoom level 12 is applied together with the move in one step.
		    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords,12));
		} catch (Exception e) {	
			Log.e("MAPS", e.toString());
		}
	}

	
}
