package com.velviria.speedometer.info;

/** One saved trip, or one fix of a running trip. */
public class TripInfo {

	private String vehicle, date, time, distance, timer, altitude, filepath, mode, speedString;
	private double maxspeed;
	private Double lat, longi;

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getMaxSpeed() {
		return maxspeed;
	}

	public void setMaxSpeed(double maxspeed) {
		this.maxspeed = maxspeed;
	}

	public void setDistance(float distance) {
		this.distance = String.valueOf(distance);
	}

	public String getDistanceString() {
		return distance;
	}

	public void setDistanceString(String distance) {
		this.distance = distance;
	}

	public String gettimer() {
		return timer;
	}

	public void settimer(String timer) {
		this.timer = timer;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getFilePath() {
		return filepath;
	}

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getSpeedString() {
		return speedString;
	}

	public void setSpeedString(String speedString) {
		this.speedString = speedString;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLongi() {
		return longi;
	}

	public void setLongi(Double longi) {
		this.longi = longi;
	}
}
