/*
 * A map layer that holds exactly one marker: the driver's current position, with an icon that
 * shows whether the driver is busy or idle. The constructor builds the item and calls populate,
 * after which the map reads the item back through size and createItem.
 */
package com.miraRen.activity.myDrivingService;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.pojo.Driver;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机当前位置图层
 */
public class OverlayClientDriver extends ItemizedOverlay<OverlayItem> {
	List<OverlayItem> list = new ArrayList<OverlayItem>();

	public OverlayClientDriver(MapView mapView, DriverDynamicTrack activity, Driver driver) {
		super(activity.getResources().getDrawable(R.drawable.driverpositionmapoverlay_idle));
		// Any status other than the busy text, including null, gets the idle icon.
		Drawable driverImg = activity.getResources().getDrawable(
				"忙碌中".equals(driver.getSs()) ? R.drawable.driverpositionmapoverlay_busy
						: R.drawable.driverpositionmapoverlay_idle);
		// Degrees are scaled to integer micro-degrees and truncated, so a latitude of 39.5 becomes
		// 39500000.
		GeoPoint pt = new GeoPoint((int) (driver.getLat() * 1E6), (int) (driver.getLon() * 1E6));
		OverlayItem item = new OverlayItem(pt, driver.getNa(), "");
		item.setMarker(driverImg);
		list.add(item);
		// populate must come after the item is added, because populate is what makes the overlay
		// query size and createItem.
		this.populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}
}
