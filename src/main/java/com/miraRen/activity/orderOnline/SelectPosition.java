/*
 * Lets the user pick a position by long-pressing a map centred on the client's current location,
 * and returns the matching street address to the calling activity. Every map touch goes to a
 * GestureDetector. A long press turns the pixel into a GeoPoint and starts a reverse geocode on
 * MKSearch. The answer arrives in MySearchListener.onGetAddrResult, which posts a message to
 * MsgHandler. The handler copies the address into the launching intent, sets RESULT_OK and
 * finishes. A failure at any step only shows a toast and leaves the screen open.
 */
package com.miraRen.activity.orderOnline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;

import java.util.List;

public class SelectPosition extends BaseActivity {
	/**
	 * Message code and bundle keys that carry a resolved address from the search listener to
	 * MsgHandler.
	 */
	public static final int HANDLE_MESSAGE_CODE = 222;
	public static final String HANDLE_MESSAGE_STRING_LOCATION = "Location";
	public static final String HANDLE_MESSAGE_STRING_GEOPOINT = "GeoPoint";
	private Button buttonBack = null;
	private BMapManager baiduMapManager = null;
	private MapView mapview = null;
	private MapController mapController = null;
	public static final String STRING_INTENT_LOCATION = "Location";
	public static final String STRING_INTENT_GEOPOINT = "GeoPoint";
	public static final int SELECTPOSITION_REQUESTCODE_REQUEST = 101;
	
	private MyOnGestureListener myOnGestureListener = null;
	private GestureDetector myGestureDetector = null;
	private MKSearch myMKSearch = null;
	
	private Handler handler = null;
	private App app = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (App)this.getApplication();
		this.app.addActivity(this);
		this.setContentView(R.layout.selectposition);
		// MsgHandler is created here on the main thread, so setResult and finish run on that
		// thread's looper.
		this.handler = new MsgHandler(this);
		
		//百度地图相关设定
		this.baiduMapManager = this.app.getBaiduMapManager();
		this.myMKSearch = new MKSearch();
		// The search object is bound to the app-wide BMapManager, and its results are delivered to
		// MySearchListener.
		this.myMKSearch.init(this.baiduMapManager, new MySearchListener());
		
		
		this.buttonBack = (Button)this.findViewById(R.id.selectposition__button_back);
		this.buttonBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectPosition.this.finish();
			}
		});
		
		//init the map.
		this.mapview = (MapView)this.findViewById(R.id.mapView);
		//in order to display zoom in/out button. 
		this.mapview.setBuiltInZoomControls(true);
		this.mapController = mapview.getController();
		this.mapController.setZoom(14);
		
		// Degrees are scaled to the integer micro-degrees GeoPoint expects, e.g. 31.2304 becomes
		// 31230400.
		GeoPoint gpt = new GeoPoint((int)(SearchDriverNear.myLocationLatitude * 1E6),(int)(SearchDriverNear.myLocationLongitude * 1E6));
		this.mapController.setCenter(gpt);
		
		this.myOnGestureListener = new MyOnGestureListener();
		this.myGestureDetector = new GestureDetector(this.myOnGestureListener);
		this.mapview.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SelectPosition.this.myGestureDetector.onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the MapView still pans and zooms
				// while the detector watches for long presses.
				return false;
			}
		});
		
		OverlayClientLocation clientLocationOverlay = new OverlayClientLocation(this);
		List<Overlay> overlayList = this.mapview.getOverlays();
		//将自己的位置图层添加到底图
		overlayList.add(clientLocationOverlay);

	}
	
	/**
	 * Only onGetAddrResult does any work, and this screen calls nothing on MKSearch except
	 * reverseGeocode.
	 */
	private class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo mkAddrInfo, int retCode) {
			// A non-zero retCode and a null result both end with a toast and no message, so the
			// user can long-press again.
			if(retCode != 0){
				Toast.makeText(SelectPosition.this, "无法获得地址!", Toast.LENGTH_LONG).show();
				return ;
			}
			if(mkAddrInfo == null){
				Toast.makeText(SelectPosition.this, "无法获得地址!", Toast.LENGTH_LONG).show();
				return ;
			}
			
			// Only results of type 1 are acted on; other types are dropped without feedback.
			if(mkAddrInfo.type == 1){
				String addrString = mkAddrInfo.strAddr;
				GeoPoint geoPoint = mkAddrInfo.geoPt;
				String geoPointString = "";
				
				if(geoPoint == null || geoPointString != null){
				}
				if(addrString == null){
					addrString = "";
				}
				// A null address is treated as empty, and an address that is blank after trimming
				// is rejected with a toast.
				addrString = addrString.trim();
				if(addrString.equals("")){
					Toast.makeText(SelectPosition.this, "无法获得地址!", Toast.LENGTH_LONG).show();
					return ;
				}
				// The trimmed address travels to MsgHandler in a Bundle rather than being returned
				// directly from this callback.
				Message msg = SelectPosition.this.handler.obtainMessage();
				msg.what = HANDLE_MESSAGE_CODE;
				Bundle bundle = new Bundle();
				bundle.putString(HANDLE_MESSAGE_STRING_LOCATION, addrString);
				bundle.putString(HANDLE_MESSAGE_STRING_GEOPOINT, geoPointString);
				msg.setData(bundle);
				SelectPosition.this.handler.sendMessage(msg);
			}
			
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int retCode) {	}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int retCode) {	}
		@Override
		public void onGetPoiDetailSearchResult(int type, int retCode) { }
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int retCode) { }
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int retCode) {	}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int retCode) {	}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int retCode) {	}
	}//end of class MySearchListener
	
	
	private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public void onLongPress(MotionEvent e) {
			// Touch coordinates are view pixels, and negative values are rejected.
			int x = (int)e.getX();
			int y = (int)e.getY();
			if(x < 0 || y < 0){
				Toast.makeText(SelectPosition.this, "无效位置!", Toast.LENGTH_LONG).show();
				return ;
			}
			// The map projection gives the geographic point under the finger at the current zoom
			// and centre.
			GeoPoint pt = SelectPosition.this.mapview.getProjection().fromPixels(x, y);
			if(pt == null){
				Toast.makeText(SelectPosition.this, "无效位置!", Toast.LENGTH_LONG).show();
			}else{
				// Asynchronous; the address comes back later in MySearchListener.onGetAddrResult.
				SelectPosition.this.myMKSearch.reverseGeocode(pt);
			}
		}
	}
	
	/**
	 * Static nested handler that reaches the activity through an explicit field.
	 */
	static class MsgHandler extends Handler {
		SelectPosition sp = null;
		public MsgHandler(SelectPosition sp){
			this.sp = sp;
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg == null) {
				return ;
			}
			switch(msg.what){
			case HANDLE_MESSAGE_CODE:
				String location = msg.getData().getString(HANDLE_MESSAGE_STRING_LOCATION);
				String geoPointString = msg.getData().getString(HANDLE_MESSAGE_STRING_GEOPOINT);
				// Reuses the intent that started this activity as the result, adding the address
				// and point extras to it.
				Intent intent = this.sp.getIntent();
				intent.putExtra(STRING_INTENT_LOCATION, location);
				intent.putExtra(STRING_INTENT_GEOPOINT, geoPointString);
				this.sp.setResult(RESULT_OK, intent);
				// Finishing after setResult hands the intent to the caller's onActivityResult.
				this.sp.finish();
				break;
			}
		}
	}//end of MsgHandler
	
}//end of class SelectPosition
