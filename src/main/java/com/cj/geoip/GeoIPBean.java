package com.cj.geoip;

/**
 * The coordinates of one IP. Status is true when they were found or entered by hand.
 */
public class GeoIPBean {

	private String ip = null;
	private double latitude;
	private double longitude;
	private boolean status = true;

	public void setIP(String ip) {
		this.ip = ip;
	}
	public String getIP() {
		return this.ip;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLatitude() {
		return this.latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLongitude() {
		return this.longitude;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public boolean getStatus() {
		return this.status;
	}
}
