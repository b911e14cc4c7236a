package com.velviria.speedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Main settings: the speed unit, the speed adjustment and the way to the speed-limit settings.
 * Each choice is saved when it is made.
 */
public class MainSettingsActivity extends AppCompatActivity {

	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainsettings);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Settings");
		toolbar.setNavigationIcon(R.drawable.settings_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		pref = getSharedPreferences("Speedometer", MODE_PRIVATE);

		RadioGroup unit = (RadioGroup) findViewById(R.id.settings_unit);
		unit.check(pref.getString("unit", "kmh").equals("mph") ? R.id.settings_unit_mph
				: R.id.settings_unit_kmh);
		unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pref.edit().putString("unit", checkedId == R.id.settings_unit_mph ? "mph" : "kmh")
						.commit();
			}
		});

		// The adjustment is saved as "+N", "0" or "-N", the forms the meters parse.
		final String[] adjustments = getResources().getStringArray(R.array.speed_adjustment);
		Spinner adjustment = (Spinner) findViewById(R.id.settings_adjustment);
		adjustment.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, adjustments));
		adjustment.setSelection(Arrays.asList(adjustments).indexOf(
				pref.getString("settings_adjustment", "0")));
		adjustment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pref.edit().putString("settings_adjustment", adjustments[position]).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.settings_speedlimit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The speed-limit screen starts this one again on its way back.
				startActivity(new Intent(MainSettingsActivity.this, SetSpeedLimitActivity.class));
				finish();
			}
		});
	}
}
