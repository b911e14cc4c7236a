package com.velviria.speedometer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

/**
 * A saved trip's figures and its track, read from the JSON file that race mode wrote. Back returns
 * to the results page in the same order.
 */
public class TrackResultActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Trip");
		toolbar.setNavigationIcon(R.drawable.settings_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		((TextView) findViewById(R.id.track_vehicle)).setText(intent.getStringExtra("vehicle"));
		((TextView) findViewById(R.id.track_maxspeed)).setText("Max speed: "
				+ intent.getStringExtra("maxspeed"));
		((TextView) findViewById(R.id.track_distance)).setText("Distance: "
				+ intent.getStringExtra("distance"));
		((TextView) findViewById(R.id.track_elapsedtime)).setText("Elapsed time: "
				+ intent.getStringExtra("elapsedtime"));
		((TextView) findViewById(R.id.track_date)).setText("Date: "
				+ intent.getStringExtra("measuredate"));
		((TextView) findViewById(R.id.track_time)).setText("Start time: "
				+ intent.getStringExtra("measuretime"));
		((TextView) findViewById(R.id.track_altitude)).setText("Altitude: "
				+ intent.getStringExtra("altitude"));

		SupportMapFragment fragment = SupportMapFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.track_map, fragment).commitNow();
		drawTrack(fragment.getMap(), intent.getStringExtra("textfile"));
	}

	/** Each saved fix becomes a marker with its speed, and the fixes are joined by one line. */
	private void drawTrack(GoogleMap map, String textfile) {
		try {
			Scanner scanner = new Scanner(new FileInputStream(new File(textfile)), "UTF-8");
			JSONArray data = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("data");
			scanner.close();
			PolylineOptions line = new PolylineOptions().width(10).color(Color.BLUE);
			for (int i = 0; i < data.length(); i++) {
				JSONObject point = data.getJSONObject(i);
				LatLng position = new LatLng(point.getDouble("latitude"), point.getDouble("longitude"));
				map.addMarker(new MarkerOptions().position(position).snippet(point.getString("speed")));
				line.add(position);
				if (i == 0) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f));
				}
			}
			map.addPolyline(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("mode", getIntent().getStringExtra("mode"));
		intent.putExtra("order", getIntent().getStringExtra("order"));
		intent.putExtra("show", "results");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
