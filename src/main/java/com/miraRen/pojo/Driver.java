/*
 * Holds one driver's data as mutable fields with get/set pairs and no logic of its own.
 * ThreadGetDrivers fills one Driver per entry of a driver list reply, and
 * ThreadGetDriverCurrentPosition fills a smaller set: status, line, distance, number and position.
 * Both threads then store the objects on App. Text fields start as null and the two coordinates as
 * 0.0 until a setter runs.
 */
package com.miraRen.pojo;

import android.graphics.Bitmap;

public class Driver {
	private String name=null;
	private String status=null;
	private String vehicleType=null;
	private String driverNumber=null;
	private String driverCode=null;
	private String age=null;
	private String nativePlace=null;
	private String line=null;
	private String distance=null;
	/**
	 * Raw position string in "lon,lat" order as received. The threads parse it into lon and lat
	 * separately, and a later setGs does not update those two fields.
	 */
	private String gpsPosition=null;
	private String discount=null;
	private String driverImageUrl=null;
	private String phone = null;
	private String jobNumber = null;
	private String userMark = null;
	/**
	 * Stays 0.0 until setLat/setLon runs, so an unset coordinate looks the same as a real
	 * coordinate of zero.
	 */
	private double lat=0.0d;
	private double lon=0.0d;
	private Bitmap bitmap=null;
	
	
	/**
	 * Accessor names are two-letter codes matching the JSON keys the threads read, such as getAg
	 * for key "ag". Each one returns or assigns the field with the descriptive name and does no
	 * checking.
	 */
	public String getAg() {
		return age;
	}
	

	public Bitmap getBitmap() {
		return bitmap;
	}


	public String getDc() {
		return driverCode;
	}
	public String getDn() {
		return driverNumber;
	}
	public String getGs() {
		return gpsPosition;
	}
	public String getIm() {
		return driverImageUrl;
	}
	public String getJg() {
		return nativePlace;
	}
	public String getJn() {
		return jobNumber;
	}


	public String getKm() {
		return distance;
	}

	public double getLat() {
		return lat;
	}

	public String getLn() {
		return line;
	}

	public double getLon() {
		return lon;
	}

	public String getNa() {
		return name;
	}

	public String getPn() {
		return phone;
	}
	
	public String getSs() {
		return status;
	}
	
	public String getUm() {
		return userMark;
	}
	public String getXj() {
		return vehicleType;
	}
	public String getYh() {
		return discount;
	}
	public void setAg(String age) {
		this.age = age;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setDc(String driverCode) {
		this.driverCode = driverCode;
	}
	public void setDn(String driverNumber) {
		this.driverNumber = driverNumber;
	}
	public void setGs(String gpsPosition) {
		this.gpsPosition = gpsPosition;
	}
	public void setIm(String driverImageUrl) {
		this.driverImageUrl = driverImageUrl;
	}
	
	public void setJg(String nativePlace) {
		this.nativePlace = nativePlace;
	}
	public void setJn(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public void setKm(String distance) {
		this.distance = distance;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLn(String line) {
		this.line = line;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setNa(String name) {
		this.name = name;
	}

	public void setPn(String phone) {
		this.phone = phone;
	}

	public void setSs(String status) {
		this.status = status;
	}

	public void setUm(String userMark) {
		this.userMark = userMark;
	}

	public void setXj(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public void setYh(String discount) {
		this.discount = discount;
	}
	
	
	
}
