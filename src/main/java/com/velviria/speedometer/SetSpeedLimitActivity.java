/*
 * Edits the speed limit settings: whether the alert is on, the limit chosen on a dial stepped by
 * plus and minus buttons, and the music stream volume. init loads the stored values from the
 * Speedometer preferences and wires the listeners. The radio group shows or hides a curtain over
 * the dial and makes the buttons clickable or not. Only the done menu item writes the values back;
 * the back key and the toolbar arrow return to MainSettingsActivity without saving.
 */
package com.velviria.speedometer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velviria.utils.Font;
import com.triggertrap.seekarc.SeekArc;

@SuppressWarnings("unused")
public class SetSpeedLimitActivity extends AppCompatActivity implements View.OnTouchListener {

	private TextView text_setspeed, text_yes, text_no, text_sound,text_speedval,text_middle_value;
	private RadioGroup radiospeed;
	private RadioButton radiospeedyesButton, radiospeednoButton, radiospeedButton;
	private SeekArc speedDial;
	private Button btn_plus, btn_minus;
	private Button btn_back, btn_done;
	private int selectedspeedId;
	private SeekBar musicvol;
	private AudioManager audioManager;
	private SharedPreferences pref;
	private LinearLayout curtain;
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, because Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlimit);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationIcon(R.drawable.settings_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		getSupportActionBar().setTitle("Speed Limit");
		init();
	}

	private void init() {
		curtain = (LinearLayout) findViewById(R.id.speeddial_curtain);
		text_setspeed = (TextView) findViewById(R.id.setlimit_textview);
		text_yes = (TextView) findViewById(R.id.setspeedlimit_yes);

		text_no = (TextView) findViewById(R.id.setspeedlimit_no);
		text_sound = (TextView) findViewById(R.id.setsoundalert_textview);
		text_speedval=(TextView)findViewById(R.id.speeddialtext);
		text_middle_value=(TextView)findViewById(R.id.middle_text);
		musicvol = (SeekBar) findViewById(R.id.seekBar_volume);

		radiospeed = (RadioGroup) findViewById(R.id.setspeedlimit_yes_radiogroup);
		radiospeedyesButton = (RadioButton) findViewById(R.id.setspeedlimit_yes_checkBox);

		radiospeednoButton = (RadioButton) findViewById(R.id.setspeedlimit_no_checkBox);
		speedDial = (SeekArc) findViewById(R.id.speeddial);
		typeface=Typeface.createFromAsset(getAssets(),Font.fontpath[1]);
		// The dial is disabled; onTouch changes its value through the plus and minus buttons.
		speedDial.setEnabled(false);

		text_setspeed.setTypeface(typeface);
		text_yes.setTypeface(typeface);
		text_no.setTypeface(typeface);
		text_sound.setTypeface(typeface);
		text_speedval.setTypeface(typeface);
		text_middle_value.setTypeface(typeface);

		btn_plus = (Button) findViewById(R.id.button_plus);
		btn_minus = (Button) findViewById(R.id.button_minus);

		btn_plus.setOnTouchListener(this);
		btn_minus.setOnTouchListener(this);



		speedDial.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {


				// Only the lower readout is capped: at progress 240 both views show 240, while 241
				// or more updates only the middle text.
				if (progress < 241) {
					text_speedval.setText(String.valueOf(progress));
				}
				text_middle_value.setText(String.valueOf(progress));
			}
		});

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// The bar's range matches the music stream's maximum, so each progress step is one stream
		// volume step.
		musicvol.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Half the maximum, using integer division: a maximum of 15 gives 7. The stream is set to
		// this value at once, before the saved volume is read.
		int currentVolume=musicvol.getMax()/2;

		musicvol.setProgress(currentVolume);
		musicvol.setKeyProgressIncrement(1);
			
		System.out.println(currentVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,musicvol.getMax()/2, 0);

		musicvol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also runs when progress is changed in code, so restoring the saved volume
				// below also sets the stream volume. Flags 0 means no volume UI is shown and no
				// sound is played.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);

			}
		});

		pref = getSharedPreferences("Speedometer", MODE_PRIVATE);

		// speedlimit holds the tag of the checked radio button; only yes, ignoring case, counts as
		// on, and a missing key falls back to no.
		if (pref.getString("speedlimit", "no").equalsIgnoreCase("yes")) {
			radiospeedyesButton.setChecked(true);
			radiospeednoButton.setChecked(false);
			curtain.setVisibility(View.GONE);
			btn_plus.setClickable(true);
			btn_minus.setClickable(true);
		} else {
			radiospeedyesButton.setChecked(false);
			radiospeednoButton.setChecked(true);
			curtain.setVisibility(View.VISIBLE);
			btn_plus.setClickable(false);
			btn_minus.setClickable(false);
		}
		// volumn falls back to the half value computed above when nothing has been saved.
		musicvol.setProgress(pref.getInt("volumn", currentVolume));
		
		// The limit defaults to 60 when none has been saved.
		speedDial.setProgress(pref.getInt("SpeedLimitVal", 60));
		

		// The branch depends on the checked button's tag, not its id. A tag of yes uncovers the
		// dial and any other tag covers it.
		radiospeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton) rGroup
						.findViewById(checkedId);
				if (checkedRadioButton.isChecked()) {
					String scurtain = checkedRadioButton.getTag().toString();
					if (scurtain.equalsIgnoreCase("yes")) {
						curtain.setVisibility(View.GONE);
						btn_plus.setClickable(true);
						btn_minus.setClickable(true);

					} else {
						curtain.setVisibility(View.VISIBLE);
						btn_plus.setClickable(false);
						btn_minus.setClickable(false);
					}
				}

			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the limit is off the buttons are not clickable, and a touch changes nothing.
		if (!v.isClickable())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {

			}
			break;
		// Steps happen on ACTION_UP, one per tap, and the method returns false so the buttons' own
		// touch handling still runs.
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			// Minus stops at 0 and plus stops once progress reaches 241. For example, at 240 plus
			// gives 241, and further taps change nothing; both readouts are refreshed directly
			// after each step.
			case R.id.button_minus:

				if (speedDial.getProgress() > 0) {
					speedDial.setProgress(speedDial.getProgress() - 1);

					text_speedval.setText(String.valueOf(speedDial.getProgress()));
					text_middle_value.setText(String.valueOf(speedDial.getProgress()));
				

				}
				break;

			case R.id.button_plus:

				if (speedDial.getProgress() < 241) {
					speedDial.setProgress(speedDial.getProgress() + 1);
					text_speedval.setText(String.valueOf(speedDial.getProgress()));
					text_middle_value.setText(String.valueOf(speedDial.getProgress()));
				
				}
				break;
			default:
				break;
			}

		default:
			break;
		}
		return false;

	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes to MainSettingsActivity and finishes this screen without
		// saving; returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, MainSettingsActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sppedlimit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done;
		if (item.getItemId() == R.id.action_speedlimit_done) {
			done = true;

			done();
		} else {
			done = super.onOptionsItemSelected(item);
		}
		return done;
	}

	/**
	 * Writes the checked button's tag, the dial value and the volume in three separate commits,
	 * then reopens MainSettingsActivity with no transition animation and finishes. It needs a
	 * checked radio button, and init always checks either yes or no.
	 */
	public void done() {

		selectedspeedId = radiospeed.getCheckedRadioButtonId();
		radiospeedButton = (RadioButton) findViewById(selectedspeedId);

		getSharedPreferences("Speedometer", MODE_PRIVATE)
				.edit()
				.putString("speedlimit",
						radiospeedButton.getTag().toString()).commit();
		
		getSharedPreferences("Speedometer", MODE_PRIVATE)
		.edit()
		.putInt("SpeedLimitVal",speedDial.getProgress()).commit();
		
		getSharedPreferences("Speedometer", MODE_PRIVATE)
		.edit()
		.putInt("volumn",musicvol.getProgress()).commit();
	

		Intent i = new Intent(this, MainSettingsActivity.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();

	}

	@Override
	public void onBackPressed() {

		// Leaves for MainSettingsActivity without saving; the toolbar navigation arrow also leads
		// here.
		Intent i = new Intent(this, MainSettingsActivity.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
		super.onBackPressed();
	}
}
