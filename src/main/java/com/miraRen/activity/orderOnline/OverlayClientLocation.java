/*
 * Builds a map overlay with one marker at the client's current position, read from the static
 * latitude and longitude on SearchDriverNear. The base ItemizedOverlay reads its items back
 * through size() and createItem(i), and both use the same list.
 */
package com.miraRen.activity.orderOnline;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;

import java.util.ArrayList;
import java.util.List;

public class OverlayClientLocation extends ItemizedOverlay<OverlayItem> {
	List<OverlayItem> list = new ArrayList<OverlayItem>();
	Drawable myLocationImg = null;
	
	public OverlayClientLocation(Activity activity) {
		super(activity.getResources().getDrawable(R.drawable.mylocationmapoverlay));
		
		//add the client location.
		GeoPoint pt = new GeoPoint((int)(SearchDriverNear.myLocationLatitude * 1E6), (int)(SearchDriverNear.myLocationLongitude * 1E6));
		OverlayItem item = new OverlayItem(pt, "clientLocation", "");
		myLocationImg = activity.getResources().getDrawable(R.drawable.mylocationmapoverlay);
		item.setMarker(myLocationImg);
		list.add(item);
		
		// populate() makes the base class read size() and createItem(i), so it has to run after
		// the item is added to list.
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
