/*
 * Finds the user's position, fetches nearby drivers and shows both on a map. onCreate sets up the
 * views, a reverse-geocode search and a MsgHandler, then starts location. The location listener
 * stores the fix in static fields, asks for a reverse geocode that fills the city, the description
 * and poilist, posts message 0 and stops the client. Message 0 wires the views and starts
 * ThreadGetDrivers. Message 3 reads the drivers from App, runs the version check once, updates the
 * count text and rebuilds the NearOverlayDrivers overlay centred on the fix. onResume also
 * rebuilds the overlay, zooming from its spans, but only while the App refresh flag is set.
 */
package com.miraRen.activity.searchDriverNear;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.mypoi.Mypoi;
import com.miraRen.activity.register.Registed;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriver.MyOverlayItem;
import com.miraRen.activity.searchDriver.OverlayDrivers;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.thread.ThreadGetDrivers;
import com.miraRen.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

/**
 * @function 类作用：显示地图类 主要功能：1.显示地图 2.显示标注事项如下： a.你的位置标注 b.附近的代驾司机标注
 *
 */
@SuppressLint(
{ "HandlerLeak", "DefaultLocale" })
public class SearchDriverNear extends BaseActivity
{

	// These fields are static so that NearOverlayDrivers and other classes can read the map and
	// the last fix without an activity reference. Their values outlive any single activity
	// instance.
	public static MapView mMapView = null;// 地图
	// Degrees from the latest location fix. They stay 0 until the first fix arrives.
	public static double myLocationLatitude = 0;
	public static double myLocationLongitude = 0;// 记录定位获取的经度、纬度。
	public static String myLocationDesc = null;// 定位地址描述。
	public static String myLocationCity = null;// 城市
	// Cleared on each search and appended to by the reverse-geocode result.
	public static List<Mypoi> poilist = new ArrayList<Mypoi>();
	Button reservation = null;
	BMapManager baiduMapManager = null;
	MapController mMapController = null;
	int hitX = 0;
	int hitY = 0;
	ListView listView = null;
	RadioGroup radioGroup = null;
	FrameLayout layout = null;
	TextView textView = null;
	Button searchButton = null;
	NearOverlayDrivers overLay = null;
	// Starting zoom. The search button overwrites it with the map's current zoom.
	int zoomLevel = 16;
	private ProgressDialog processDialogloc = null;
	private ProgressDialog processDialogdriver = null;
	TextView textNotFoundDrivers = null;
	App app = null;
	private LocationClient baiduLocationClient = null;
	private MyLocationListener baiduLocationListener = null;
	public AlertDialog alert = null;
	// Set to 1 after the first driver result, so the version prompt appears at most once per
	// activity instance.
	int updata = 0;
	// 百度地图搜索类
	private MKSearch mMKSearch = null;
	Mypoi mpoi = null;

	Timer mTimer = null;

	private TextView driverCount = null;

	private ArrayList<Driver> drivers = null;

	// Has to run after setContentView because it looks up views in that layout.
	private void init()
	{
		this.layout = (FrameLayout) this.findViewById(R.id.layout);
		this.searchButton = (Button) this.findViewById(R.id.search);

		mMapView = (MapView) findViewById(R.id.myMapViewX);
		mMapView.setTraffic(false);
		mMapView.setSatellite(false);
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		mMapController.setZoom(zoomLevel);
		driverCount = (TextView) findViewById(R.id.driver_count);
		reservation = (Button) findViewById(R.id.reservation_btn);
		reservation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no saved user id the button opens Registed; otherwise it opens Reservation.
				if (app.getSavedUserId() == null)
				{
					Intent intent = new Intent(SearchDriverNear.this, Registed.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(SearchDriverNear.this, Reservation.class);
					startActivity(intent);
				}

			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void updata()
	{
		Log.e("c", "updatago");

		// 上一版本
		Pattern fixDoublePattern = Pattern.compile("[^0-9.]");
		// Removes every character except digits and dots, so "V1.2.3" gives "1.2.3". A result with
		// nothing left falls back to "0".
		String newVersion = fixDoublePattern.matcher(this.app.getVe()).replaceAll("").trim();

		if (newVersion == null || newVersion.equals(""))
		{
			newVersion = "0";
		}
		Log.e("c", "updata newVersion " + newVersion);
		// 当前版本
		String oldVersion = Tools.getCurrentVersion(SearchDriverNear.this);
		Log.e("c", "updata oldVersion " + oldVersion);

		System.out.println("curVersion:" + oldVersion + " newVersion:" + newVersion);
		if (oldVersion != null)
		{
			// The local version is uppercased and its V removed, so "v2.0" gives "2.0". A null
			// version becomes "0.0".
			oldVersion = oldVersion.toUpperCase().replaceAll("V", "").trim();

		}
		else
			oldVersion = "0.0";

		Log.e("c", newVersion + "    " + oldVersion);

		// The prompt appears only when Tools.compareVersion returns a positive value for the
		// remote version against the local one.
		if (Tools.compareVersion(newVersion, oldVersion) > 0)
		{
			alert = new AlertDialog.Builder(this).create();
			alert.setCanceledOnTouchOutside(false);
			alert.setTitle("提示:");
			alert.setMessage("有新版本" + this.app.getVe() + ",是否下载最新版本?");

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					alert.cancel();
				}
			});

			alert.setButton(DialogInterface.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// 下载链接
					if (app.getUl() == null)
					{
						// When app.getUl() is null the user sees a toast and no view intent is
						// launched.
						Toast.makeText(SearchDriverNear.this, "新版本下载链接无效！", Toast.LENGTH_LONG).show();

					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(app.getUl()));
						startActivity(intent);
					}
				}
			});
			alert.show();
		}
	}

	// Each call builds a new LocationClient and registers the listener. It asks for GPS, full
	// address data, bd09ll coordinates, no cache, and one POI within 1000 metres, then starts the
	// client and requests a fix.
	public void forLoc()
	{
		this.processDialogloc = this.createProcessDialog("正在获取您的位置...");
		this.baiduLocationClient = new LocationClient(this.getApplicationContext());
		this.baiduLocationListener = new MyLocationListener();
		this.baiduLocationClient.registerLocationListener(this.baiduLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setPriority(1);
		option.setPoiNumber(1);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(false);
		this.baiduLocationClient.setLocOption(option);
		this.baiduLocationClient.start();
		this.baiduLocationClient.requestLocation();
	}

	public void initview()
	{
		// On ACTION_UP the handler searches for a driver marker under the finger. Returning false
		// lets the map keep handling the gesture.
		mMapView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					float x = event.getX();
					float y = event.getY();
					hitX = (int) x;
					hitY = (int) y;
					int selIdx = -1;
					double selLat = 90;
					for (int i = 0; i < overLay.size(); i++)
					{
						MyOverlayItem item = overLay.getItem(i);
						// The own-location item is never a hit candidate.
						if (item.getTitle().equals("myself"))
							continue;
						GeoPoint point = item.getPoint();
						Point p = new Point();
						mMapView.getProjection().toPixels(point, p);

						// The hit box spans picWidth/2 on each side of the projected point and
						// picHeight above it, so a marker counts as anchored at its bottom centre.
						if (hitX >= (p.x - OverlayDrivers.picWidth / 2) && hitX <= (p.x + OverlayDrivers.picWidth / 2)
								&& hitY >= (p.y - OverlayDrivers.picHeight) && hitY <= p.y)
						{
							if (selIdx == -1)
							{
								selLat = point.getLatitudeE6();
								selIdx = i;
							}
							else
							{
								// When several markers overlap the touch, the one with the lowest
								// latitude is chosen.
								if (point.getLatitudeE6() < selLat)
								{
									selLat = point.getLatitudeE6();
									selIdx = i;
								}
							}
						}
					}
				}
				return false;
			}
		});
		// 未查询到结果的提示.
		this.textNotFoundDrivers = new TextView(this);
		this.textNotFoundDrivers.setText("未查询出结果，\r\n请尝试手动刷新！\r\n ");
		this.textNotFoundDrivers.setTextColor(Color.RED);
		this.textNotFoundDrivers.setTextSize(18);
		this.textNotFoundDrivers.setGravity(Gravity.CENTER);
		this.textNotFoundDrivers.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		this.addContentView(this.textNotFoundDrivers, params);

		this.searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saves the current zoom, removes the label stored in textNotFoundDrivers, and
				// relocates, which leads to a fresh search.
				zoomLevel = mMapView.getZoomLevel();

				FrameLayout vg = (FrameLayout) (getWindow().getDecorView()
						.findViewById(android.R.id.content));
				vg.removeView(textNotFoundDrivers);// 删除未查到结果布局.

				forLoc();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order matters: init needs the layout, and mMKSearch and handler must exist before
		// forLoc because the location listener uses both.
		super.onCreate(savedInstanceState);
		Log.e("c", "near onCreate");
		this.app = (App) this.getApplication();
		this.app.addActivity(this);// 把本Activity加入APP管理
		baiduMapManager = this.app.getBaiduMapManager();
		setContentView(R.layout.searchnear);
		this.init();
		// 创建百度地图搜索对象.
		mMKSearch = new MKSearch();
		mMKSearch.init(baiduMapManager, new MySearchListener()); // 定位后的反Geo搜索要用
		// 创建消息调度器.
		handler = new MsgHandler(this);
		// 启动百度地图定位.
		this.forLoc();
	}

	@Override
	protected void onDestroy()
	{
		// Stops location in case the activity closes before any fix has arrived.
		this.baiduLocationClient.stop(); // 未定位即退出时停止定位
		mMapView.destroy();
		if (baiduMapManager != null)
		{
			baiduMapManager.destroy();
			baiduMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		if (this.app.isRefreshMap())
		{
			mMapView.setVisibility(View.INVISIBLE);
			mMapView.onPause();
		}
		if (baiduMapManager != null)
		{
			baiduMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		System.out.println("是否刷新地图  " + this.app.isRefreshMap());
		if (this.app.isRefreshMap())
		{
			// Every overlay is dropped before the rebuilt one is added. With no drivers the spans
			// are -1 and are passed to Tools.getAdaptZoomLevel unchanged.
			mMapView.getOverlays().clear();

			this.overLay = new NearOverlayDrivers(SearchDriverNear.mMapView,this);
			mMapView.getOverlays().add(this.overLay);

			double geoLonSpan = this.overLay.getGeoLonSpan();
			double geoLatSpan = this.overLay.getGeoLatSpan();
			int adaptZoomLevel = Tools.getAdaptZoomLevel(geoLonSpan,
					geoLatSpan, this);

			System.out.println("searchDriver level:" + adaptZoomLevel
					+ " geoLonSpan:" + geoLonSpan + " geoLatSpan:"
					+ geoLatSpan);
			// The zoom is set one level below what Tools.getAdaptZoomLevel returns.
			mMapController.setZoom(adaptZoomLevel - 1);
			GeoPoint gp = new GeoPoint((int) (SearchDriverNear.myLocationLatitude * 1000000),
					(int) (SearchDriverNear.myLocationLongitude * 1000000));
			mMapController.setCenter(gp);
			mMapController.animateTo(gp);

			mMapView.refresh();
			mMapView.setVisibility(View.VISIBLE);
			// 地图显示权交回给地图，才可正常显示.
			mMapView.onResume();
			// Clearing the flag stops later resumes from rebuilding the overlay again.
			this.app.setRefreshMap(false);
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		// Starting the manager here pairs with its stop in onPause.
		if (baiduMapManager != null)
		{
			baiduMapManager.start();
		}
		super.onStart();
	}

	// The v argument is not read, and the handler passes null. This method clears poilist, shows
	// the search dialog, rebinds mMKSearch to a new listener and starts the driver thread with the
	// given coordinates.
	public void search(View v, double latitude, double longitude)
	{
		poilist.clear();
		this.processDialogdriver = this.createProcessDialog("正在搜索附近司机...");

		// 初始化百度地图搜索
		mMKSearch.init(baiduMapManager, new MySearchListener());

		new ThreadGetDrivers(this,latitude,longitude).start();
	}

	// Handles message 0 after a location fix and message 3 with the driver result. sd is the
	// activity passed in onCreate, which is also the enclosing instance there.
	public class MsgHandler extends Handler
	{
		SearchDriverNear sd = null;

		public MsgHandler(SearchDriverNear sd)
		{
			this.sd = sd;
		}

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// 定位成功提示.
				this.sd.processDialogloc.cancel();
				SearchDriverNear.this.initview();
				SearchDriverNear.this.search(null, SearchDriverNear.myLocationLatitude, SearchDriverNear.myLocationLongitude);
				break;
			case 3:
				// 获取附近司机结果
				this.sd.processDialogdriver.cancel();

				this.sd.drivers = SearchDriverNear.this.app.getDrivers();

				if (this.sd.updata == 0)
				{
					SearchDriverNear.this.updata();
					this.sd.updata = 1;
				}
				Log.e("c", "updata");
				// A null or empty list shows the not-found label and a retry message instead of a
				// count.
				if (this.sd.drivers == null || this.sd.drivers.size() == 0)
				{
					this.sd.textNotFoundDrivers.setVisibility(View.VISIBLE);
					this.sd.driverCount.setText("您附近暂无司机，稍后重试！");
				} else
				{
					this.sd.driverCount.setText("您周边有" + this.sd.drivers.size() + "名代驾员");
				}

				// All overlays are cleared first so that markers from an earlier result do not
				// remain.
				SearchDriverNear.mMapView.getOverlays().clear();

				this.sd.overLay = new NearOverlayDrivers(SearchDriverNear.mMapView,this.sd);
				SearchDriverNear.mMapView.getOverlays().add(this.sd.overLay);

				double geoLonSpan = this.sd.overLay
						.getGeoLonSpan();
				double geoLatSpan = this.sd.overLay.getGeoLatSpan();
				// The zoom here is fixed at 16, while onResume derives it from the spans.
				SearchDriverNear.this.mMapController.setZoom(16);
				GeoPoint gp = new GeoPoint((int) (SearchDriverNear.myLocationLatitude * 1000000),
						(int) (SearchDriverNear.myLocationLongitude * 1000000));
				SearchDriverNear.this.mMapController.setCenter(gp);
				SearchDriverNear.this.mMapController.animateTo(gp);

				SearchDriverNear.mMapView.refresh();
				break;
			}
		}
	}

	/**
	 * 百度地图搜索监听器
	 * 
	 */
	class MySearchListener implements MKSearchListener
	{
		/**
		 * When addrinfo is non-null the city is always stored. The description is built as first
		 * POI name + " 附近  " + its address, and every POI is appended to poilist. The result code
		 * is not checked.
		 */
		@Override
		public void onGetAddrResult(final MKAddrInfo addrinfo, int result)
		{
			if (addrinfo != null)
			{
				SearchDriverNear.myLocationCity = addrinfo.addressComponents.city;
				if (addrinfo.poiList != null && !addrinfo.poiList.isEmpty())
				{
					SearchDriverNear.myLocationDesc = addrinfo.poiList.get(0).name + " 附近  "
							+ addrinfo.poiList.get(0).address;
				}

				if (addrinfo.poiList != null)
				{
					for (MKPoiInfo info : addrinfo.poiList)
					{
						mpoi = new Mypoi();
						mpoi.setName(info.name);
						mpoi.setAddress(info.address);
						poilist.add(mpoi);
					}
				}

			}
		}

		/**
		 * Left empty because this activity issues only reverse-geocode requests.
		 */
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError)
		{
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
		{
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error)
		{
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error)
		{
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
		{
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
		{
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1)
		{
		}
	}

	/**
	 * 百度地图定位监听器
	 * 
	 */
	private class MyLocationListener implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// The fix is stored in degrees, and the same values are truncated to microdegrees,
			// e.g. 31.2304 gives 31230400.
			myLocationLatitude = location.getLatitude();
			myLocationLongitude = location.getLongitude();

			SearchDriverNear.this.mMapController.animateTo(new GeoPoint(
					(int) (myLocationLatitude * 1e6), (int) (myLocationLongitude * 1e6)));
			int ptLat = (int) (myLocationLatitude * 1E6);
			int ptLon = (int) (myLocationLongitude * 1E6);
			// 反Geo搜索
			SearchDriverNear.this.mMKSearch.reverseGeocode(new GeoPoint(ptLat, ptLon));

			// 定位成功提示.
			handler.sendEmptyMessage(0);

			// 停止定位
			SearchDriverNear.this.baiduLocationClient.stop();
		}

		/**
		 * Left empty because this listener uses only the location callback.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}
}
