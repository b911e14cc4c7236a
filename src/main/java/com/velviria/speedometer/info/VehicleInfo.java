package com.velviria.speedometer.info;

/** One saved vehicle. */
public class VehicleInfo {

	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
