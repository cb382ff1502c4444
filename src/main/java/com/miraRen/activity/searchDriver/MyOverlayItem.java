/*
 * Map overlay item that also carries the Driver it marks; the user's own-location item leaves it
 * null.
 */
package com.miraRen.activity.searchDriver;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.pojo.Driver;

public class MyOverlayItem extends OverlayItem{
	private Driver driver = null;
	public MyOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	public Driver getDriver() {
		return driver;
	}
	public void setDriver(Driver driver) {
		this.driver = driver;
	}
	
}
