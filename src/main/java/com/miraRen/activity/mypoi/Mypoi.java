/*
 * Plain holder for one nearby place: its name and its address, which may be null. Both are set
 * after construction.
 */
package com.miraRen.activity.mypoi;

/**
 * 定位附近的地点
 */
public class Mypoi {
	private String name = null;
	private String address = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
