/*
 * Builds the map overlay of markers for the driver search screen. The constructor adds one item
 * for the user's location, taken from SearchDriverNear's static coordinates. It then adds one item
 * per driver, from either the App's search results or its general list depending on
 * ThreadGetDrivers.type. createDriver paints each driver's name and star strip onto a copy of the
 * idle or busy marker. While looping, the constructor records the drivers' longitude and latitude
 * spans in microdegrees; populate runs once the list is filled, and createItem and size serve
 * items from it.
 */
package com.miraRen.activity.searchDriver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.thread.ThreadGetDrivers;

import java.util.ArrayList;
import java.util.List;

public class OverlayDrivers extends ItemizedOverlay<MyOverlayItem>{
	SearchDriver act = null;
	List<MyOverlayItem> list = new ArrayList<MyOverlayItem>(); 
	Drawable idlImg = null;
	Drawable busyImg = null;
	Paint paint = null;
	Drawable levels[] = null;
	Canvas canvas = null;
	ArrayList<Driver> drivers = null;
	/**
	 * The spans stay at -1 when there are no drivers, because the empty-list check in the
	 * constructor leaves them unset.
	 */
	private double geoLonSpan = -1;
	private double geoLatSpan = -1;
	public static int picWidth = 86;
	public static int picHeight = 57;
	
	
	public OverlayDrivers(MapView mapView, SearchDriver act) {
		super(act.getResources().getDrawable(R.drawable.empty));
		this.act = act;
		App app = (App)act.getApplicationContext();
		Drawable myLocationImg = act.getResources().getDrawable(R.drawable.mylocationmapoverlay);
		this.idlImg = act.getResources().getDrawable(R.drawable.driverpositionmapoverlay_idle);
		this.busyImg = act.getResources().getDrawable(R.drawable.driverpositionmapoverlay_busy);
		this.levels = new Drawable[6];
		this.levels[0] = act.getResources().getDrawable(R.drawable.starlevel_0);
		this.levels[1] = act.getResources().getDrawable(R.drawable.starlevel_1);
		this.levels[2] = act.getResources().getDrawable(R.drawable.starlevel_2);
		this.levels[3] = act.getResources().getDrawable(R.drawable.starlevel_3);
		this.levels[4] = act.getResources().getDrawable(R.drawable.starlevel_4);
		this.levels[5] = act.getResources().getDrawable(R.drawable.starlevel_5);
		this.paint = new Paint(); 
		this.canvas = new Canvas();
		//我的定位点
		GeoPoint point = new GeoPoint((int)(SearchDriverNear.myLocationLatitude * 1E6),(int)(SearchDriverNear.myLocationLongitude * 1E6));
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6; for example, 39.9
		// becomes 39900000.
		MyOverlayItem overlayItem = new MyOverlayItem(point, "myself", "");
		overlayItem.setMarker(myLocationImg);
		list.add(overlayItem);
		
		// ThreadGetDrivers.type must be non-null here, or equals throws.
		if(ThreadGetDrivers.type.equals("search"))
		{
			this.drivers = app.getSearchDrivers();
		}else
		{
			this.drivers =  app.getDrivers();
		}

		if(this.drivers == null)
		{
			populate();
		}else
		{
			// The starting values let the first driver set every bound. Coordinates are compared
			// in microdegrees.
			double maxLat = 0,minLat = 10000000000.0d,minLon = 10000000000.0d,maxLon = 0;
			for (Driver driver : this.drivers) {
				MyOverlayItem oi = createDriver(driver);
				list.add(oi);
				System.out.println("response list add:"+oi.getDriver().getNa()+" size:"+list.size());
				if(driver.getLon()*1E6 < minLon) minLon = driver.getLon()*1E6;
				if(driver.getLon()*1E6 > maxLon) maxLon = driver.getLon()*1E6;
				if(driver.getLat()*1E6 < minLat) minLat = driver.getLat()*1E6;
				if(driver.getLat()*1E6 > maxLat) maxLat = driver.getLat()*1E6;
			}
			// With an empty list, min stays at 1E10 and max at 0, so the difference is exactly
			// -1E10 and the span is left at -1. The user's location item is not part of the span.
			if((maxLon - minLon)!= -10000000000.0d)
				this.geoLonSpan = maxLon - minLon;
			if((maxLat - minLat) != -10000000000.0d)
				this.geoLatSpan = maxLat - minLat;
			// populate runs only after every item is in list.
			populate();
		}
	}

	private MyOverlayItem createDriver(Driver driver) {
		Bitmap bitmap = null;
		System.out.println("driver ss:"+driver.getSs());
		System.out.println("driver name:"+driver.getNa());
		System.out.println("driver xj:"+driver.getXj());
		System.out.println("driver lat:"+driver.getLat());
		System.out.println("driver lon:"+driver.getLon());
		String ss = driver.getSs();
		if(ss.trim().equals("空闲"))
		{
			System.out.println("driver 空闲");
			// Canvas drawing needs a mutable bitmap, so the shared marker is copied before text
			// and stars are drawn; the original drawable stays unmarked.
			bitmap = ((BitmapDrawable)this.idlImg).getBitmap().copy(Bitmap.Config.ARGB_8888,true);
			// Black text goes on the idle marker; busy and any other status get white text on the
			// busy marker.
			this.paint.setColor(Color.BLACK);
		}else if (ss.trim().equals("忙碌中"))
		{
			System.out.println("driver 忙碌中。。。");
			bitmap = ((BitmapDrawable)this.busyImg).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			this.paint.setColor(Color.WHITE);
		}else
		{
			bitmap = ((BitmapDrawable)this.busyImg).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			this.paint.setColor(Color.WHITE); 
		}
		// One canvas and one paint are reused for every marker, and setBitmap points the canvas at
		// this driver's copy.
		canvas.setBitmap(bitmap);
		paint.setTextSize(26);
		// The name is drawn in 26 px text with its baseline at y 26, so it fills the top band
		// above the stars.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		/**************************************绘制Name*************************************************/ 
		canvas.drawText(driver.getNa(), 1, 26, paint);
		
		/**************************************绘制星级*************************************************/
		int startLevel = Integer.parseInt(driver.getXj()==null?"0":driver.getXj());
		// The level is clamped to 0–5 to index levels, so 7 becomes 5 and -2 becomes 0. A
		// non-numeric value makes parseInt throw.
		startLevel = startLevel>5?5:startLevel;
		startLevel = startLevel<0?0:startLevel;
		Bitmap bitmapLevel = ((BitmapDrawable)this.levels[startLevel]).getBitmap().copy(Bitmap.Config.ARGB_8888,true);
		// The star image is scaled into the 103 × 17 box from y 33 to 50, below the name.
		canvas.drawBitmap(bitmapLevel, null, new Rect(0,33,103,50), paint);
		
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		MyOverlayItem overlayItem = new MyOverlayItem(new GeoPoint((int)(driver.getLat()*1E6),(int)(driver.getLon()*1E6)), "driver", "");
		overlayItem.setDriver(driver);
		overlayItem.setMarker(bd);
		return overlayItem;
	}

	/**
	 * Index 0 is the user's location, and drivers follow in list order.
	 */
	protected MyOverlayItem createItem(int i) {
		return this.list.get(i);
	}

	public double getGeoLatSpan() {
		return geoLatSpan;
	}

	public double getGeoLonSpan() {
		return geoLonSpan;
	}

	public void setGeoLatSpan(double geoLatSpan) {
		this.geoLatSpan = geoLatSpan;
	}

	public void setGeoLonSpan(double geoLonSpan) {
		this.geoLonSpan = geoLonSpan;
	}

	/**
	 * The count includes the location item, so it is one more than the number of drivers.
	 */
	public int size() {
		return list.size();
	}
	
}
