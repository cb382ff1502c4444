/*
 * Builds the marker set for the nearby-driver map: first one item at the own location read from
 * SearchDriverNear's static coordinates, then one item per driver in the application's driver
 * list, capped at 100. Degree coordinates are turned into integer microdegrees for each GeoPoint.
 * While drivers are added, the constructor tracks the smallest and largest latitude and longitude
 * and stores their differences as spans, which the activity reads to choose a zoom level.
 * populate() runs only after the list is complete, and ItemizedOverlay then reads the items
 * through size() and createItem().
 */
package com.miraRen.activity.searchDriverNear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.searchDriver.MyOverlayItem;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于管理在地图上的标注
 *
 */
public class NearOverlayDrivers extends ItemizedOverlay<MyOverlayItem>
{

	public static int picWidth = 86;
	public static int picHeight = 57;

	SearchDriverNear act = null;

	List<MyOverlayItem> list = new ArrayList<MyOverlayItem>();

	Drawable[] levels = null;

	Canvas canvas = null;

	/**
	 * Stays -1 when no driver was added, either because the driver list was null or because it was
	 * empty.
	 */
	private double geoLonSpan = -1;

	private double geoLatSpan = -1;

	Drawable near_driver1 = null;
	Drawable near_driver2 = null;
	Drawable near_driver3 = null;
	Drawable near_driver4 = null;
	Drawable near_driver5 = null;

	/**
	 * Number of drivers turned into items, from 0 to 100.
	 */
	private int shownCount = 0;

	private Drawable near_driver = null;

	public NearOverlayDrivers(MapView mapView, SearchDriverNear act)
	{
		// The default marker is an empty drawable because every item sets its own marker.
		super(act.getResources().getDrawable(R.drawable.empty)); 
		this.act = act;

		App app = (App) act.getApplicationContext();

		Drawable mark = act.getResources().getDrawable(R.drawable.mylocationmapoverlay);
		near_driver1 = act.getResources().getDrawable(R.drawable.near_driver1);
		near_driver2 = act.getResources().getDrawable(R.drawable.near_driver2);
		near_driver3 = act.getResources().getDrawable(R.drawable.near_driver3);
		near_driver4 = act.getResources().getDrawable(R.drawable.near_driver4);
		near_driver5 = act.getResources().getDrawable(R.drawable.near_driver5);
		near_driver = act.getResources().getDrawable(R.drawable.near_driver);
		canvas = new Canvas();

		// Degrees become integer microdegrees, and the cast truncates toward zero, e.g. 39.9151234
		// becomes 39915123.
		GeoPoint point = new GeoPoint((int) (SearchDriverNear.myLocationLatitude * 1000000),
				(int) (SearchDriverNear.myLocationLongitude * 1000000));

		// The "myself" title is what the activity's touch handler checks to skip this item.
		MyOverlayItem item = new MyOverlayItem(point, "myself", "");
		item.setMarker(mark);
		list.add(item);

		ArrayList<Driver> drivers = app.getDrivers();
		System.out.println("司机总数：  " + (drivers == null ? 0 : drivers.size()));

		// Minimums start far above any microdegree value and maximums start at 0, so the first
		// driver replaces each bound.
		double minLat = 10000000000d;
		double maxLat = 0d;
		double minLon = 10000000000d;
		double maxLon = 0d;

		if (drivers == null)
		{
			this.populate();
		}
		else
		{
			// Never more than the first 100 drivers are placed on the map.
			if (drivers.size() > 100)
			{
				shownCount = 100;
			}
			else
			{
				shownCount = drivers.size();
			}

			// The own-location item stays at index 0, so driver i lands at index i + 1.
			for (int i = 0; i < shownCount; i++)
			{
				Driver d = drivers.get(i);
				MyOverlayItem ditem = createDriver(d);
				this.list.add(ditem);
				// 确定地图范围
				if (d.getLon() * 1e6 < minLon)
				{
					minLon = d.getLon() * 1e6;
				}
				if (d.getLon() * 1e6 > maxLon)
				{
					maxLon = d.getLon() * 1e6;
				}
				if (d.getLat() * 1e6 < minLat)
				{
					minLat = d.getLat() * 1e6;
				}
				if (d.getLat() * 1e6 > maxLat)
				{
					maxLat = d.getLat() * 1e6;
				}
			}

			// With zero drivers the bounds keep their start values, so the difference is exactly
			// -1e10 and the span stays -1. With longitudes 116.30 and 116.35 the span is about
			// 50000.
			if (maxLon - minLon != -10000000000d)
			{
				this.geoLonSpan = maxLon - minLon;
			}

			if (maxLat - minLat != -10000000000d)
			{
				this.geoLatSpan = maxLat - minLat;
			}

			// Called after every item is in the list so that the overlay picks up the final count.
			this.populate();
		}
	}

	private MyOverlayItem createDriver(Driver driver)
	{
		// Mark
		Bitmap btMap = ((BitmapDrawable) near_driver2).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		this.canvas.setBitmap(btMap);
		Drawable mark = new BitmapDrawable(btMap);

		// GeoPoint takes latitude first, then longitude, both in microdegrees.
		GeoPoint point = new GeoPoint((int) (driver.getLat() * 1000000), (int) (driver.getLon() * 1000000));
		// The "driver" title marks this as a driver item, and setDriver keeps the source record on
		// it.
		MyOverlayItem item = new MyOverlayItem(point, "driver", "");
		item.setDriver(driver);
		item.setMarker(mark);
		return item;
	}
	
	@Override
	protected MyOverlayItem createItem(int i)
	{
		// Index i maps straight into the list: 0 is the own location and 1 onward are drivers.
		return list.get(i);
	}

	@Override
	public int size()
	{
		return list.size();
	}

	public double getGeoLatSpan()
	{
		return geoLatSpan;
	}

	public double getGeoLonSpan()
	{
		return geoLonSpan;
	}

	/**
	 * Lets a caller replace the span worked out in the constructor.
	 */
	public void setGeoLatSpan(double geoLatSpan)
	{
		this.geoLatSpan = geoLatSpan;
	}

	public void setGeoLonSpan(double geoLonSpan)
	{
		this.geoLonSpan = geoLonSpan;
	}
	
}
