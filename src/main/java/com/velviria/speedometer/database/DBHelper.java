package com.velviria.speedometer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velviria.speedometer.info.TripInfo;
import com.velviria.speedometer.info.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

/** Saved trips, saved vehicles and the full purchase status. */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "speedometer.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE trips (id INTEGER PRIMARY KEY AUTOINCREMENT, vehicle TEXT, date TEXT,"
				+ " maxspeed TEXT, distance TEXT, time TEXT, filepath TEXT, elapsedtime TEXT,"
				+ " mode TEXT, altitude TEXT)");
		db.execSQL("CREATE TABLE vehicles (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE purchase (id INTEGER PRIMARY KEY, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertEntry(String vehicle, String date, String maxspeed, String distance,
			String time, String filepath, String elapsedtime, String mode, String altitude) {
		ContentValues values = new ContentValues();
		values.put("vehicle", vehicle);
		values.put("date", date);
		values.put("maxspeed", maxspeed);
		values.put("distance", distance);
		values.put("time", time);
		values.put("filepath", filepath);
		values.put("elapsedtime", elapsedtime);
		values.put("mode", mode);
		values.put("altitude", altitude);
		getWritableDatabase().insert("trips", null, values);
	}

	public List<TripInfo> getAllEntry() {
		List<TripInfo> list = new ArrayList<TripInfo>();
		Cursor c = getReadableDatabase().query("trips", null, null, null, null, null, "id");
		while (c.moveToNext()) {
			TripInfo trip = new TripInfo();
			trip.setVehicle(c.getString(c.getColumnIndex("vehicle")));
			trip.setDate(c.getString(c.getColumnIndex("date")));
			// "90 km/h" or "90.0 km/h": the number before the unit.
			trip.setMaxSpeed(Double.parseDouble(c.getString(c.getColumnIndex("maxspeed")).trim().split(" ")[0]));
			trip.setDistanceString(c.getString(c.getColumnIndex("distance")));
			trip.setTime(c.getString(c.getColumnIndex("time")));
			trip.setFilePath(c.getString(c.getColumnIndex("filepath")));
			trip.settimer(c.getString(c.getColumnIndex("elapsedtime")));
			trip.setMode(c.getString(c.getColumnIndex("mode")));
			trip.setAltitude(c.getString(c.getColumnIndex("altitude")));
			list.add(trip);
		}
		c.close();
		return list;
	}

	public List<VehicleInfo> getVehicleDetails() {
		List<VehicleInfo> list = new ArrayList<VehicleInfo>();
		Cursor c = getReadableDatabase().query("vehicles", new String[] {"name"}, null, null, null, null, "id");
		while (c.moveToNext()) {
			VehicleInfo vehicle = new VehicleInfo();
			vehicle.setName(c.getString(0));
			list.add(vehicle);
		}
		c.close();
		return list;
	}

	/** "false" until a purchase is recorded. */
	public String getFullPurchaseStatus() {
		Cursor c = getReadableDatabase().query("purchase", new String[] {"status"}, "id = ?",
				new String[] {"1"}, null, null, null);
		String status = c.moveToFirst() ? c.getString(0) : "false";
		c.close();
		return status;
	}

	public void setFullPurchaseStatus(String status) {
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("status", status);
		getWritableDatabase().insertWithOnConflict("purchase", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
