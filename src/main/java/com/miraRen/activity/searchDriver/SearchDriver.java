/*
 * Lets the user pick drivers for a pending order, either by tapping markers on a Baidu map or by
 * ticking rows in a list, within a countdown. onCreate starts a one-second countdown thread, wires
 * the map, list and submit controls, centres the map and starts a driver search. The search result
 * arrives in MsgHandler as message 3, which rebuilds the marker overlay, rezooms the map and
 * refreshes the list. A confirmed selection is posted by ThreadSendOrderOnlineRegisted. MsgHandler
 * messages 1 and 0 report success or failure. The static forOrderTime flag decides whether the
 * countdown's end still sends the user back to MainActivity.
 */
package com.miraRen.activity.searchDriver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.driverDetails.DriverDetails;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.thread.ThreadGetDrivers;
import com.miraRen.thread.ThreadSendOrderOnlineRegisted;
import com.miraRen.util.Tools;

import java.util.Timer;

@SuppressLint("HandlerLeak")
public class SearchDriver extends BaseActivity {
	//调度时间结束
	public static Timer mTimer = null;
	/**
	 * Static, so it is shared by every instance: onResume sets it true, and a successful order
	 * (MsgHandler message 1) sets it false, so the countdown's final tick no longer navigates.
	 */
	public static Boolean forOrderTime = true;
	
	MapView mMapView = null; //地图控件
	MapController mMapController = null; //地图Controller控制
	int hitX = 0; //地图被点击的X坐标
	int hitY = 0; //地图被点击的Y坐标
	ListView listView = null; //搜索结果显示列表
	RadioGroup radioGroup = null; //地图和列表显示切换控制按钮
	RadioButton list  = null; //地图和列表显示切换控制按钮
	MyListAdapter adapter = null; 
	FrameLayout layout = null; //viewMap和listView父布局
	TextView textView = null; //搜索条件
	TextView back=null;//数秒
	
	OverlayDrivers overLay = null; //定义继承自ItemizedOverlay的Overlay层
	ProgressDialog processDialog = null; //提示对话框

	private BMapManager baiduMapManager = null;//定义百度地图
	
	private Button driverSub = null;//提交
	 
	/**
	 * Number of drivers the order needs, re-read from App before each check rather than cached.
	 */
	private int driverC = 0;//司机数量
	App app=null;
	Driver driver=null;
	Handler forOrderTimeHandler=null;
	Thread orderTimeThread=null;
	/**
	 * Stops the reservation timer, then counts down from Reservation.mForOrderTime, sleeping one
	 * second before each tick. For a start of 3, ticks 3, 2 and 1 arrive after 1, 2 and 3 seconds
	 * as what=0 with arg1 set to the remaining seconds, and tick 0 arrives after 4 seconds as
	 * what=1.
	 */
	private void startOrderTimeThread(){
		Reservation.mTimer.cancel();
		final int time=Reservation.mForOrderTime;
			//调度结束
			(orderTimeThread=new Thread(){
				int seconds=time;
					@Override
					public void run() {
						for(int i = seconds;i >= 0;i --){
							try{
								Thread.sleep(1 * 1000);
							}catch(Exception e){
								e.printStackTrace();
								// onDestroy interrupts this thread, and the interrupted sleep
								// lands here, so no ticks are posted after the screen is gone.
								return; // 界面已销毁，停止倒计时
							}
							Message message=forOrderTimeHandler.obtainMessage();
							message.arg1=i;
							if(i > 0){
								message.what=0;
							}else if(i == 0){
								message.what=1;
							}
							forOrderTimeHandler.sendMessage(message);
						}
						
					}
			}).start();
		}
	/**
	 * Shows an informational dialog only when fewer drivers are available (getUdc) than the order
	 * needs. The submit check below then allows an order with fewer drivers than required.
	 */
	public void driverSum(){
		driverC = app.getDriversForOrder();
		if(app.getUdc()<driverC){
			AlertDialog.Builder builder  = new AlertDialog.Builder(this);
			builder.setMessage("抱歉！空闲代驾员不足"+driverC+"名，您可以点击提交，对现有司机下单，剩余订单我们将为您人工处理！");
			builder.setCancelable(false);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				
				@SuppressLint("ShowToast")
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.handler = new MsgHandler(this);
		app = (App)this.getApplicationContext();
		//将activity加入堆栈
		app.addActivity(this);   
		setContentView(R.layout.searchdriver);

		mMapView = (MapView)findViewById(R.id.myMapViewX);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		startOrderTimeThread();
		//搜索订单时间[取消按钮上]
		
		list = (RadioButton)findViewById(R.id.listButton);
		//为mapView添加一个触控监听器
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ShowToast")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        }
			        // Hit-tests only the finger lift. Each marker except the "myself" one occupies
			        // a box picWidth wide centred on its point and picHeight tall extending upward
			        // from it, because the marker image is anchored at its bottom edge.
			        if (event.getAction() == MotionEvent.ACTION_UP) {
			        	float currentX =  event.getX();
			        	float currentY =  event.getY();
			        	hitX = (int)currentX;
			        	hitY = (int)currentY;
			        	int clickedItem = -1;
			    		double latMax = 90.0;
	
			        	for(int i=0; i<overLay.size(); i++) {
			        		MyOverlayItem item = overLay.getItem(i);
			        		if(!item.getTitle().equals("myself")){
			        		GeoPoint gp = item.getPoint();
			        			
			        		Point customerXY = new Point();
			        		mMapView.getProjection().toPixels(gp, customerXY);
			        		
			        		if(hitX >= customerXY.x - (OverlayDrivers.picWidth/2) && hitX <= customerXY.x + (OverlayDrivers.picWidth/2)) {
			        			if(hitY >= customerXY.y - OverlayDrivers.picHeight && hitY <= customerXY.y) {
			        				if(clickedItem == -1) {
			        					latMax = gp.getLatitudeE6();
			        					clickedItem = i;
			        				} else {
			        					// Where boxes overlap, the marker with the smallest
			        					// latitude wins. For example, hits at 31200000 and
			        					// 31190000 microdegrees pick the second, the more
			        					// southerly one, which sits lowest on screen.
			        					if(gp.getLatitudeE6() < latMax) {
			        						latMax = gp.getLatitudeE6();
			        						clickedItem = i;
			        					}
			        				}
			        			}
			        		}
			        	}
			        	}
			        	if(clickedItem != -1) {
			        		System.out.println("onclicktest item "+clickedItem+ " be clicked!");
			        		driverC = app.getDriversForOrder();
			        		// Tapping a marker can choose only one driver, so for a multi-driver
			        		// order the list view is selected instead and no details screen opens.
			        		if(driverC>1){
			        		
			        			Toast.makeText(SearchDriver.this, "需要多名代驾员请在列表勾选并提交", Toast.LENGTH_SHORT).show();
			        			list.setChecked(true);
			        		}else{
			        		
			        		Intent detail = new Intent(SearchDriver.this, DriverDetails.class);
			        		//得到该司机对象
			        		Driver driver = overLay.getItem(clickedItem).getDriver();
			        		//将司机对象保存到app中，其它界面可快速访问
			    			((App)SearchDriver.this.getApplicationContext()).setDriver(driver);
			        		startActivity(detail);
			        		}
			        	}
			        }
					// Returning false leaves the event unconsumed, so panning and zooming still
					// work after a tap.
					return false;
			}
		});
		listView = (ListView)findViewById(R.id.myListViewX);
		adapter = new MyListAdapter(SearchDriver.this);
		layout = (FrameLayout)findViewById(R.id.layout);
		radioGroup = (RadioGroup)findViewById(R.id.myRadioGroup);
		
		//为radioGroup添加事件监听器
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				if(radioGroup.getCheckedRadioButtonId() == R.id.mapButton) {
					mMapView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				} else if(radioGroup.getCheckedRadioButtonId() == R.id.listButton) {
					mMapView.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		});

		back=(TextView)findViewById(R.id.back);
		driverSub=(Button)findViewById(R.id.driver_sub);
		driverSub.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast") 
			@Override
			public void onClick(View view) {
				StringBuffer sb = new StringBuffer();
				StringBuffer sb1= new StringBuffer();
				int at=0;
				driverC = app.getDriversForOrder();
				// Row i of the adapter is assumed to be driver i in app.getSearchDrivers(), and
				// mChecked is indexed the same way.
				for(int i=0;i<adapter.getCount();i++){ // 按全部司机的勾选，不只是屏上的行
					Driver d=app.getSearchDrivers().get(i);
					String driverno=d.getDn();
					String name=d.getNa();
					if(adapter.mChecked.get(i)){
						
						sb1.append(","+name);
						sb.append(","+driverno);
						++at;
					}
				}
				// Chosen count at versus needed count driverC. With driverC=3 and 5 drivers
				// available, at=2 asks for 1 more and at=4 reports 1 too many. If only 2 are
				// available, at=2 passes straight to confirmation.
				if(at<driverC&&app.getUdc()>=driverC){Toast.makeText(SearchDriver.this, "您需要选择"+driverC+"名司机，还差"+(driverC-at)+"名", Toast.LENGTH_SHORT).show();}else if(at>driverC){
					Toast.makeText(SearchDriver.this, "您多选择了"+(at-driverC)+"名司机",Toast.LENGTH_SHORT).show();
				}else{
					// Each name and number was appended with a leading comma, so removing the
					// first comma leaves a plain comma-separated list such as "D1,D2".
					final String s = sb.toString().replaceFirst(",", "");
					String ss=sb1.toString().replaceFirst(",", "");
					AlertDialog.Builder builder=new AlertDialog.Builder(SearchDriver.this);
					builder.setMessage("确定选择 "+ss+" 吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(SearchDriver.this, "已下单，请等待", Toast.LENGTH_SHORT).show();
							String orderStartAdrAuto = app.getOrderStartAdrAuto();
							String orderEndaddress = app.getOrderEndaddress();
							String orderOrderTimeO = app.getOrderOrderTimeO();
							String userId = app.getSavedUserId();
							String nk = app.getNk();
							int driverCnt = app.getDriversForOrder();
							String on = app.getOn();
							 new ThreadSendOrderOnlineRegisted(SearchDriver.this,
									 userId,orderStartAdrAuto,"",orderEndaddress,orderOrderTimeO,nk, s, driverCnt, on,"").start();
							
						}
					});
					
					builder.setNegativeButton("重选", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
					
				}

			}
		});
		listView.setAdapter(adapter);
		
		//设置默认经纬度，基于上一个activity传来的经纬度
		mMapController.setZoom(16);
		// SearchDriverNear stores degrees, and GeoPoint takes integer microdegrees. For example,
		// 31.23 becomes 31230000.
		GeoPoint point = new GeoPoint((int)(SearchDriverNear.myLocationLatitude*1e6),
				(int)(SearchDriverNear.myLocationLongitude*1e6));
		mMapController.setCenter(point);
		mMapController.animateTo(point);//一开始打开地图时使页面动画滚动到该坐标
		// Built-in zoom controls are enabled before the controller is fetched, then hidden once
		// the initial zoom and centre are set.
		mMapView.setBuiltInZoomControls(false);
		//处理数秒
		forOrderTimeHandler =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0 ){
					back.setText("请"+msg.arg1+"秒内选择");
				}else if(msg.what  == 1){
					// The final tick leaves the screen only if no order succeeded since the last
					// resume. It flags MainActivity to refresh the map and records that the search
					// timed out.
					if(forOrderTime){
					app.setRefreshMap(true);
					app.setSearchTimeOut(true);
					toMain();
					}
				}
			}
			
		};
		//执行搜索
		this.search(null);
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting the countdown stops its loop. Removing queued messages prevents a tick
		// already posted from calling toMain after destruction.
		orderTimeThread.interrupt();
		forOrderTimeHandler.removeCallbacksAndMessages(null);
		mMapView.destroy();
		if(baiduMapManager != null){
			baiduMapManager.destroy();
			baiduMapManager = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the screen is left only by the countdown ending or an order
		// succeeding.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if(baiduMapManager != null){
			baiduMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Re-arms the timeout navigation each time the screen returns to the foreground.
		forOrderTime=true;
		mMapView.onResume();
		if(baiduMapManager != null){
			baiduMapManager.start();
		} 
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	//搜索按钮触发搜索
	public void search(View btn) {
		// The dialog is kept in a field so that MsgHandler can cancel it when the driver list
		// arrives as message 3.
		processDialog = this.createProcessDialog("正在加载司机...");
		new ThreadGetDrivers(this).start();
	}	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
	 * activities above it. The "turnTo" extra names the section to show.
	 */
	public void toMain(){
		Intent intent=new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("turnTo", "myDrivingService");
		app.setRefreshMap(true);
		this.startActivity(intent);
	}
	//内部handler类
	static class MsgHandler extends Handler {
		
		/**
		 * Holds the activity strongly and reads its package-private fields directly, so messages
		 * must arrive only while its views exist.
		 */
		SearchDriver searchDriver = null;
		
		public MsgHandler(SearchDriver searchDriver) {
			this.searchDriver = searchDriver;
		}

		@Override
		public void handleMessage(Message msg) {
			// The overlays are cleared and a fresh OverlayDrivers is built from the latest search,
			// so markers from an earlier search do not remain.
			if(msg.what == 3) {
				searchDriver.driverSum();
				searchDriver.processDialog.cancel();
				searchDriver.mMapView.getOverlays().clear();
				searchDriver.mMapView.refresh();
				searchDriver.overLay = new OverlayDrivers(searchDriver.mMapView, searchDriver);
				searchDriver.mMapView.getOverlays().add(searchDriver.overLay);
				//得到所有覆盖层的两坐标间的极值
				double lonGeoSpan = searchDriver.overLay.getGeoLonSpan();
				double latGeoSpan = searchDriver.overLay.getGeoLatSpan();
				//用以确保地图扩展与放大级别匹配
				int level = Tools.getAdaptZoomLevel(lonGeoSpan, latGeoSpan, searchDriver);
				System.out.println("searchDriver level:"+level+" geoLonSpan:"+lonGeoSpan+" geoLatSpan:"+latGeoSpan);
				// Zooms one level further out than the level Tools computes for the markers'
				// longitude and latitude spans, then recentres on the user's position rather than
				// on the markers.
				searchDriver.mMapController.setZoom(level-1);
				GeoPoint point = new GeoPoint((int)(SearchDriverNear.myLocationLatitude*1e6),
						(int)(SearchDriverNear.myLocationLongitude*1e6));
				searchDriver.mMapController.setCenter(point);
				searchDriver.mMapController.animateTo(point);
				/*
				 * 更新list
				 */
				searchDriver.adapter.notifyDataSetChanged();
				/*
				 * 更新地图
				 */
				searchDriver.mMapView.refresh();
				System.out.println("search");
				
			} else if(msg.what  == 1 ) {
				Toast.makeText(searchDriver, "下单成功!", Toast.LENGTH_LONG).show();
				// Clearing the shared flag stops the countdown's final tick from navigating a
				// second time, since toMain is called here directly.
				forOrderTime = false;
				searchDriver.toMain();
			} else if(msg.what == 0 ) {
				Toast.makeText(searchDriver, "下单失败!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
