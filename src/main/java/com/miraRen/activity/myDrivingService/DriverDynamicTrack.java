package com.miraRen.activity.myDrivingService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.thread.ThreadGetDriverCurrentPosition;

/**
 * Shows a driver's current position on a Baidu map, plus a walking route from the driver to the
 * user's own location. onStart and the refresh button both call loadTrack, which opens a progress
 * dialog and starts ThreadGetDriverCurrentPosition. MsgHandler then reads the driver from the
 * shared App object, redraws the driver overlay and requests a walking search. MySearchListener
 * adds the returned route on top once the search answers.
 */
public class DriverDynamicTrack extends BaseActivity {

	private String driverNo = null;
	private String driverName = null;
	private Button buttonBack = null;
	private Button buttonRefresh = null;
	private BMapManager baiduMapManager = null;

	private MapView mapView = null;
	private MapController mapController = null;
	private MKSearch myMKSearch = null;
	private ProgressDialog processDialog = null;
	private App app = null;

	/**
	 * Each call makes a new dialog and a new thread, so pressing refresh repeatedly starts
	 * overlapping requests.
	 */
	public void loadTrack() {
		processDialog = createProcessDialog("正在加载...");
		System.out.println("DriverDynamicTrack  " + driverNo);
		ThreadGetDriverCurrentPosition thread = new ThreadGetDriverCurrentPosition(
				this, driverNo);
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driverdynamictrack);
		handler = new MsgHandler(this);
		app = (App) getApplicationContext();
		baiduMapManager = app.getBaiduMapManager();
		app.setRefreshMap(true);
		myMKSearch = new MKSearch();
		// The search has to be bound to the shared map manager and this listener before MsgHandler
		// calls walkingSearch; its results come back only through MySearchListener.
		myMKSearch.init(baiduMapManager, new MySearchListener());
		Intent intent = this.getIntent();
		driverNo = intent.getStringExtra("driverNo");
		driverName = intent.getStringExtra("driverName");
		buttonBack = (Button) findViewById(R.id.back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DriverDynamicTrack.this.finish();
			}

		});
		buttonRefresh = (Button) findViewById(R.id.refresh);// 刷新
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadTrack();
			}
		});
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(18);
		// GeoPoint takes whole microdegrees, so degrees are multiplied by 1E6 and truncated, e.g.
		// a latitude of 31.2304 becomes 31230400.
		GeoPoint p = new GeoPoint(
				(int) (app.getMyLocationLatitude() * 1E6), (int) (app
						.getMyLocationLongitude() * 1E6));
		mapController.setCenter(p);
		mapView.refresh();
	}

	@Override
	protected void onPause() {
		// Hides and pauses the map before the shared manager is stopped; onResume does the same
		// steps in reverse order.
		mapView.setVisibility(View.INVISIBLE);
		mapView.onPause();
		if (baiduMapManager != null) {
			baiduMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (baiduMapManager != null) {
			baiduMapManager.start();
		}
		mapView.setVisibility(View.VISIBLE);
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadTrack();
	}

	static class MsgHandler extends Handler {

		DriverDynamicTrack dd = null;

		public MsgHandler(DriverDynamicTrack dd) {
			this.dd = dd;
		}

		/**
		 * The message content is ignored; the fresh position is read from the Driver held by App.
		 */
		public void handleMessage(Message msg) {
			dd.processDialog.cancel();
			App app = (App) dd.getApplicationContext();
			Driver driver = app.getDriver();
			// The driver's name comes from this screen's intent extra and is copied onto the
			// shared Driver before the overlay is built from it.
			driver.setNa(dd.driverName);
			MKPlanNode startNode = new MKPlanNode();
			GeoPoint pt = new GeoPoint((int) (driver.getLat() * 1E6),
					(int) (driver.getLon() * 1E6));
			startNode.pt = pt;
			MKPlanNode endNode = new MKPlanNode();
			GeoPoint pt1 = new GeoPoint(
					(int) (app.getMyLocationLatitude() * 1E6), (int) (app
							.getMyLocationLongitude() * 1E6));
			endNode.pt = pt1;
			dd.myMKSearch.setDrivingPolicy(0);
			// The driver is the start and the user the end; the route arrives later in
			// onGetWalkingRouteResult and is drawn above the driver overlay added below.
			dd.myMKSearch.walkingSearch(null, startNode, null, endNode);
			// Clearing first removes the previous driver and route overlays, so each refresh
			// replaces them instead of stacking new ones.
			dd.mapView.getOverlays().clear();
			OverlayClientDriver driverOverlay = new OverlayClientDriver(dd.mapView, dd,
					driver);
			dd.mapView.getOverlays().add(driverOverlay);
			GeoPoint p = new GeoPoint((int) (driver.getLat() * 1E6),
					(int) (driver.getLon() * 1E6));
			dd.mapController.setCenter(p);
			dd.mapView.refresh();
		}

	}

	/**
	 * 监听百度地图的回调
	 */
	private class MySearchListener implements MKSearchListener {
		/**
		 * 处理步行导航结果，在地图上画出路线
		 */
		public void onGetWalkingRouteResult(MKWalkingRouteResult walkresult,
				int iError) {

			// Only a null result is skipped; iError is not checked, and only the first route of
			// the first plan is drawn.
			if (walkresult != null) {
				RouteOverlay routeOverlay = new RouteOverlay(
						DriverDynamicTrack.this, mapView);
				// 此处仅展示一个方案
				routeOverlay.setData(walkresult.getPlan(0).getRoute(0));
				// 添加路线图层
				mapView.getOverlays().add(routeOverlay);
				// 执行刷新使生效
				mapView.refresh();

			}
		}

		/**
		 * Left empty because this screen issues only walking searches.
		 */
		public void onGetAddrResult(MKAddrInfo addrinfo, int iError) {

		}

		public void onGetBusDetailResult(MKBusLineResult lineresult, int iError) {

		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult driverresult,
				int iError) {
		}

		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		public void onGetPoiResult(MKPoiResult poiresult, int flag, int iError) {

		}

		public void onGetTransitRouteResult(MKTransitRouteResult transitresult,
				int iError) {
		}

		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}
	}

}
