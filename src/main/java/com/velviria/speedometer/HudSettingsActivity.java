/*
 * Lets the user pick the HUD text colour and screen orientation and stores them in the
 * "Speedometer" preferences that HudActivity reads. init shows the saved colour on a clock preview
 * and on the colour button, and checks the radio button that matches the saved orientation. The
 * colour picker changes only the colors field and the preview. Nothing is written until the
 * toolbar save item calls saveSettings, which commits both values and reopens HudActivity. Back,
 * the navigation icon and menu(View) reopen HudActivity without saving.
 */
package com.velviria.speedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velviria.utils.Data;
import com.velviria.utils.Font;

import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class HudSettingsActivity extends AppCompatActivity {

	private Data data;
	private RadioButton radioorientationButton, radiolandButton, radioportButton;
	private RadioGroup radioorientationGroup;
	private TextView demo, displayText, displayHeader, lock;
	/**
	 * Holds the colour shown in the preview; it is loaded from preferences in init, replaced on
	 * each OK in the picker and written only by saveSettings.
	 */
	private int colors;
	private Calendar c;
	private Button slctcolor;
	private SharedPreferences pref;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.activity_hudsettings);


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Sets the Toolbar to act as the ActionBar for this Activity window.
		setSupportActionBar(toolbar);



		// getSupportActionBar returns the toolbar installed just above, so setSupportActionBar
		// must come first.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		toolbar.setNavigationIcon(R.drawable.settings_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Setting toolbar title

		getSupportActionBar().setTitle("HUD Setting");
		init();

	}

	private void init() {
		data = new Data(this);

		displayText = (TextView) findViewById(R.id.hud_display_text);
		displayHeader = (TextView) findViewById(R.id.hud_display_text_header);
		slctcolor = (Button) findViewById(R.id.hud_select_color);
		demo = (TextView) findViewById(R.id.text_demo);
		lock = (TextView) findViewById(R.id.lock_text);


		radioportButton = (RadioButton) findViewById(R.id.checkBox_portrait);
		radiolandButton = (RadioButton) findViewById(R.id.checkBox_landscape);
		radioorientationGroup = (RadioGroup) findViewById(R.id.radioterms_lock);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				Font.fontpath[1]);

		Typeface typeFace2 = Typeface.createFromAsset(getAssets(),
				Font.fontpath[0]);

		displayText.setTypeface(typeFace);
		displayHeader.setTypeface(typeFace);
		lock.setTypeface(typeFace);
		radioportButton.setTypeface(typeFace);
		radiolandButton.setTypeface(typeFace);
		demo.setTypeface(typeFace2);

		// Calendar.HOUR is on a 12-hour clock and the fields are not padded, so 3:07:05 pm shows
		// as "3:7:5". The time is fixed when the screen opens and only serves as a colour sample.
		c = Calendar.getInstance();
		int hr = c.get(Calendar.HOUR);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		demo.setText(hr + ":" + min + ":" + sec);
		pref = getSharedPreferences("Speedometer", MODE_PRIVATE);

		colors = pref.getInt("color", Color.GREEN);
		demo.setTextColor(colors);
		slctcolor.setBackgroundColor(colors);

		// This uses the same comparison as HudActivity, so the checked button matches the
		// orientation that screen will apply.
		if (pref.getString("orientation",
				getString(R.string.portrait).trim()).equalsIgnoreCase(
				getString(R.string.portrait).trim())) {
			radioportButton.setChecked(true);
			radiolandButton.setChecked(false);
		} else {
			radiolandButton.setChecked(true);
			radioportButton.setChecked(false);
		}

	}

	/**
	 * Takes a View so it can serve as a click handler for the colour button.
	 */
	public void setColor(View v) {
		colorpicker();

	}

	public void colorpicker() {

		// The picker opens on the current colour, and cancelling leaves the field and the preview
		// unchanged.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, colors,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						demo.setTextColor(color);
						slctcolor.setBackgroundColor(color);
						colors = color;
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}
				});
		dialog.show();
	}

	public void saveSettings() {

		SharedPreferences.Editor edit = getSharedPreferences(
				"Speedometer", MODE_PRIVATE).edit();
		// commit writes synchronously, so both values are stored before HudActivity starts and
		// reads them.
		edit.putInt("color", colors).commit();

		int selectedorientationId = radioorientationGroup.getCheckedRadioButtonId();
		// The checked button's tag becomes the stored orientation; init always checks one of the
		// two buttons.
		radioorientationButton = (RadioButton) findViewById(selectedorientationId);
		SharedPreferences.Editor edit2 = getSharedPreferences(
				"Speedometer", MODE_PRIVATE).edit();
		edit2.putString("orientation",
				radioorientationButton.getTag().toString().trim()).commit();

		// A new HudActivity reads the preferences again in init, which is how the saved values
		// take effect.
		Intent in = new Intent(HudSettingsActivity.this, HudActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();

	}

	public void menu(View v) {

		Intent in = new Intent(HudSettingsActivity.this, HudActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen; HudActivity is then started again and any
		// unsaved colour or orientation is lost.
		super.onBackPressed();

		Intent in = new Intent(HudSettingsActivity.this, HudActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_hud_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Only the save item is handled here; every other item goes to the default handling.
		if (id == R.id.action_hud_setting) {

			saveSettings();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
