/*
 * Shows the saved trips in a list ordered by maximum speed, and covers that list with a lock
 * layout that opens a purchase prompt until the database reports the full purchase. onCreateView
 * calls init to bind views and preferences, then sortList to load every database entry into four
 * ordered lists. It then attaches one of those lists according to the static mode and uptext
 * values. updownlist flips the order, and tapping a row opens TrackResultActivity with that trip's
 * details.
 */
package com.velviria.speedometer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.ads.AdView;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometer.adapter.TripAdapter;
import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.info.TripInfo;
import com.velviria.utils.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultActivity extends Fragment implements View.OnTouchListener{
	/**
	 * init binds this field and lv to the same result_listview, so both fields refer to one view;
	 * this one is used only to enable nested scrolling.
	 */
	ListView listView;
	

	private LinearLayout lockscren,unlockscren;
	private ListView lv;
	public TripAdapter tripadpter;
	private List<TripInfo> datalist;
	/**
	 * sortList fills the race and power lists with the same trips from datalist. Each plain list
	 * has the highest max speed first, and each down list holds the same trips in reverse.
	 */
	private List<TripInfo> racesortdelist;
	private List<TripInfo> racesortdelistdown;
	private List<TripInfo> powersortedlist;
	private List<TripInfo> powersortedlistdown;
	private DBHelper dbhelper,db;
	private boolean check;
	/**
	 * These are static, so every instance shares the chosen sort mode and order; onCreateView
	 * overwrites both from the host intent or from the preferences.
	 */
	public static String uptext="up",mode="powermode";
	private Button racemode,powermode,updown;
	private Button menu;
	private AdView mAdView;
	private SharedPreferences pref;
	View view;
	private IabHelper mHelper;
	public static RevMobFullscreen fullscreen;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view=inflater.inflate(R.layout.activity_result, container, false);
		
		db=new DBHelper(getContext());
		// init must run before the preference fallback below because it assigns pref, and before
		// sortList because it creates datalist and dbhelper.
		init(view);
		sortList();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			listView.setNestedScrollingEnabled(true);
		}
		
		// The status is stored as text: only the string false, ignoring case, shows the lock
		// layout, and any other value shows the list.
		if(db.getFullPurchaseStatus().equalsIgnoreCase("false")){
			lockscren.setVisibility(View.VISIBLE);
			unlockscren.setVisibility(View.GONE);
			lockscren.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPurchase("com.velviria.speedometer.enable_extra_features");
				}
			});
		}
		else{
			lockscren.setVisibility(View.GONE);
			unlockscren.setVisibility(View.VISIBLE);
		}
		// The sort settings come from the host activity's intent extras mode and order, and they
		// replace the static values each time the view is created.
		Intent intent=getActivity().getIntent();
		mode=intent.getStringExtra("mode");
		uptext=intent.getStringExtra("order");
		
		// fall back to the last saved sort settings
		if((mode==null) && (uptext==null)){
			mode=pref.getString("ResultMode", "powermode");
			uptext=pref.getString("ResultUptext", "up");
			
		}
		
		// When both values are a single space, they count as unset: the power list is shown with
		// the fastest trip first, and both fields are reset to their defaults.
		if((mode.equalsIgnoreCase(" ") && uptext.equalsIgnoreCase(" "))){
			tripadpter = new TripAdapter(getContext(), powersortedlist);
			lv.setAdapter(tripadpter);
			uptext="up";
			mode="powermode";
		}
		else{
			// Any mode other than powermode selects a race list, and any order other than up
			// selects a down list.
			if(mode.equalsIgnoreCase("powermode")){
				if(uptext.equalsIgnoreCase("up")){
					tripadpter = new TripAdapter(getContext(), powersortedlist);
					lv.setAdapter(tripadpter);
				}
				else{
					tripadpter = new TripAdapter(getContext(), powersortedlistdown);
					lv.setAdapter(tripadpter);
				}
			}
			else{
				if(uptext.equalsIgnoreCase("up")){
					tripadpter = new TripAdapter(getContext(), racesortdelist);
					lv.setAdapter(tripadpter);
				}
				else{
					tripadpter = new TripAdapter(getContext(), racesortdelistdown);
					lv.setAdapter(tripadpter);
				}
			}
		}
		
		return view;
	}

	private void init(View view) {
		new Data(getContext());
		pref=getActivity().getSharedPreferences("Speedometer", Context.MODE_PRIVATE);
		
		listView = (ListView)view.findViewById(R.id.result_listview);
		lockscren = (LinearLayout)view.findViewById(R.id.locklayout);
		unlockscren = (LinearLayout)view.findViewById(R.id.unlocklayout);
		lv = (ListView)view.findViewById(R.id.result_listview);
		datalist = new ArrayList<TripInfo>();
		dbhelper = new DBHelper(getContext());

		if (dbhelper.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			check=true;
		}
		

		
		listener();
	}
	/**
	 * Rebuilds the lists from the database and always shows a race list, whatever mode holds.
	 * sortList replaces the list objects, so the old adapter is notified about its cleared lists,
	 * and a new adapter is then attached to the new list.
	 */
	void fillList(){
		racesortdelist.clear();
		racesortdelistdown.clear();
		tripadpter.notifyDataSetChanged();
		sortList();
		
		
			if(uptext.equalsIgnoreCase("up")){
				tripadpter=new TripAdapter(getContext(), racesortdelist);
				lv.setAdapter(tripadpter);
			}
			else {
				tripadpter=new TripAdapter(getContext(), racesortdelistdown);
				lv.setAdapter(tripadpter);
			}
	}

	/**
	 * Orders trips by max speed ascending with Double.compare, so NaN sorts after every number;
	 * sortList reverses the result to put the fastest trip first.
	 */
	public class MaxSpeedComparator implements Comparator<TripInfo> {
		@Override
		public int compare(TripInfo o1, TripInfo o2) {
			return Double.compare(o1.getMaxSpeed(), o2.getMaxSpeed());
		}
	}

	/**
	 * Returns false so that touches are not consumed and the view's own handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {

			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			
			}
		default:
			break;
		}
		return false;
	}

	private void listener() {
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({  "deprecation" })
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				// The static mode is set to racemode before the checks, and it keeps that value
				// after the tap.
				mode="racemode";
				
				if(mode.equalsIgnoreCase("powermode") && uptext.equalsIgnoreCase("up")){
					
					getActivity().overridePendingTransition(0,0);	
				}
				else if(mode.equalsIgnoreCase("powermode") && uptext.equalsIgnoreCase("down")){
					
					getActivity().overridePendingTransition(0,0);
				}
				else if(mode.equalsIgnoreCase("racemode") && uptext.equalsIgnoreCase("up")){
					// pos indexes racesortdelist, the list shown when uptext is up. Speeds travel
					// as strings, and order and mode carry the current sort settings to
					// TrackResultActivity.
					Intent i = new Intent(getContext(),				
							TrackResultActivity.class);
					i.putExtra("vehicle", racesortdelist.get(pos)	
							.getVehicle());
					i.putExtra("maxspeed", String.valueOf(racesortdelist.get(pos)
							.getMaxSpeed()));
					i.putExtra("distance", 
							String.valueOf(racesortdelist.get(pos).getDistanceString()));
					i.putExtra("elapsedtime", racesortdelist.get(pos).gettimer());
					i.putExtra("measuredate", racesortdelist.get(pos).getDate());
					i.putExtra("measuretime", racesortdelist.get(pos).getTime());
					i.putExtra("altitude", racesortdelist.get(pos).getAltitude());
					i.putExtra("textfile", racesortdelist.get(pos).getFilePath());
					i.putExtra("order", uptext);
					i.putExtra("mode", mode);
					startActivity(i);
					getActivity().overridePendingTransition(0,0);
				}
				else if(mode.equalsIgnoreCase("racemode") && uptext.equalsIgnoreCase("down")){
					// These are the same extras as in the up branch, read from racesortdelistdown,
					// where position 0 is the slowest trip.
					Intent i = new Intent(getContext(),	
							TrackResultActivity.class);
					i.putExtra("vehicle", racesortdelistdown.get(pos)
							.getVehicle());
					i.putExtra("maxspeed", String.valueOf(racesortdelistdown.get(pos)
							.getMaxSpeed()));
					i.putExtra("distance", racesortdelistdown.get(pos).getDistanceString());
					i.putExtra("elapsedtime", racesortdelistdown.get(pos).gettimer());
					i.putExtra("measuredate", racesortdelistdown.get(pos).getDate());
					i.putExtra("measuretime", racesortdelistdown.get(pos).getTime());
					i.putExtra("altitude", racesortdelistdown.get(pos).getAltitude());
					i.putExtra("textfile", racesortdelistdown.get(pos).getFilePath());
					i.putExtra("order", uptext);
					i.putExtra("mode", mode);
					startActivity(i);
					getActivity().overridePendingTransition(0,0);
				}
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The purchase status is checked on every resume, so a purchase made on another screen
		// unlocks the list when the user returns.
		if(db.getFullPurchaseStatus().equalsIgnoreCase("false")){
			lockscren.setVisibility(View.VISIBLE);
			unlockscren.setVisibility(View.GONE);
		}
		else{
			unlockscren.setVisibility(View.VISIBLE);
			lockscren.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Builds four new lists on each call, so an adapter made earlier still points at the old ones.
	 * For example, entries with max speeds 40, 90 and 65 become 90, 65, 40 in datalist and in both
	 * plain lists, and 40, 65, 90 in both down lists. With no entries, all four lists stay empty.
	 */
	void sortList() {
		
		racesortdelist = new ArrayList<TripInfo>();
		powersortedlist = new ArrayList<TripInfo>();
		 powersortedlistdown=new ArrayList<TripInfo>();
		 racesortdelistdown=new ArrayList<TripInfo>();
		datalist.clear();
		datalist.addAll(dbhelper.getAllEntry());
		List<Double> sortdata = new ArrayList<Double>();

		racesortdelist.clear();
		powersortedlist.clear();
		 powersortedlistdown.clear();
		 sortdata.clear();
		
		if (datalist.size() > 0) {
			
			sortdata.clear();
			
			for (int j = 0; j < datalist.size(); j++) {
				sortdata.add(datalist.get(j).getMaxSpeed());
			}
			Collections.sort(sortdata);
			Collections.reverse(sortdata);
			// Sorting ascending and then reversing gives descending order. Collections.sort is
			// stable, so trips with equal speeds end up in the reverse of their database order.
			Collections.sort(datalist, new MaxSpeedComparator());
			Collections.reverse(datalist);
			
			for (int i = 0; i < datalist.size(); i++) {
				System.out.println(datalist.get(i).getMode());
				
					
					racesortdelist.add(datalist.get(i));
					
					racesortdelistdown.add(datalist.get(i));
						
				

			}
			for(int i=0;i<datalist.size();i++){
				powersortedlist.add(datalist.get(i));
				powersortedlistdown.add(datalist.get(i));
			}
		
		
		Collections.reverse(powersortedlistdown);
		Collections.reverse(racesortdelistdown);
		}
		
	}
	/**
	 * Toggles uptext for the current mode and attaches a new adapter over the matching list. For
	 * example, powermode with up switches to down and shows powersortedlistdown, slowest first;
	 * calling it again goes back to powersortedlist.
	 */
	public void updownlist() {
		
		if(mode.equalsIgnoreCase("powermode")){
			if(uptext.equalsIgnoreCase("up")){
				uptext="down";
				tripadpter=new TripAdapter(getContext(), powersortedlistdown);
				lv.setAdapter(tripadpter);
			}
			else{
				uptext="up";
				tripadpter=new TripAdapter(getContext(), powersortedlist);
				lv.setAdapter(tripadpter);
			}
		}
		else{
			if(uptext.equalsIgnoreCase("up")){
				uptext="down";
				tripadpter=new TripAdapter(getContext(), racesortdelistdown);
				lv.setAdapter(tripadpter);
			}
			else{
				uptext="up";
				tripadpter=new TripAdapter(getContext(), racesortdelist);
				lv.setAdapter(tripadpter);
			}
		}
	}
	/**
	 * The dialog is not cancelable, so back and outside taps do nothing and only its three buttons
	 * close it.
	 */
	private void showPurchase(String item) {

		final Dialog dialog = new Dialog(getContext());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogpurchase);
		Button button_purchase = (Button) dialog.findViewById(R.id.dia_purchase);
		Button button_cancel = (Button) dialog.findViewById(R.id.dia_cancel);
		Button button_restore = (Button) dialog.findViewById(R.id.dia_restore);
		
		final PurchaseAct purchase=new PurchaseAct(getContext(), item, MainSettingsActivity.class);
		mHelper=purchase.getHelper();
		
		button_purchase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				purchase.onUpgradeAppButtonClicked();
				dialog.dismiss();
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		button_restore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				purchase.checkforPremium();
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}
	
}
