/*
 * Application object that holds state shared across screens and starts map and location services
 * for the process. onCreate initialises the map manager, opens the private "user" preferences,
 * installs the crash handler and starts repeating location requests. The listener for those
 * requests keeps the latitude, longitude, address and city fields current. Many getters read
 * straight from the "user" preferences, and their setters write and commit there, so those values
 * outlive the process; the rest live only in fields of this object. Activities register through
 * addActivity so that moveActivity can finish every one still alive.
 */
package com.miraRen.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.miraRen.activity.driverDetails.Comment;
import com.miraRen.activity.myDrivingService.OrderInfo;
import com.miraRen.pojo.Driver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class App extends Application {
	private String userId = null;
	private String se = null;
	private String nk = null;
	private String re = null;
	private String fc = null;
	private String dc = null;
	private String ie = null;
	private String jf = null;
	private String sn = null;
	private String pk = null;
	private String tel = null;
	private String pc = null;
	private String we = null;
	private String sy = null;
	private String he = null;
	private String cn = null;
	private String ul = null;
	private String ve = null;
	private String s1 = null;
	private String s2 = null;
	private String s3 = null;
	private String s4 = null;
	private String on = null;
	// 地图相关
	private BMapManager baiduMapManager = null;
	/**
	 * Both stay 0.0 until the first fix reaches MyLocationListener, so a read before then returns
	 * 0.0.
	 */
	private double myLocationLatitude = 0.0; // 我的位置纬度
	private double myLocationLongitude = 0.0; // 我的位置经度
	private String myLocationDesc = null; // 我的位置描述
	private String myLocationCity = null; // 我的位置所在城市
	/**
	 * A new client is created on each requestForMyLocation call; a second call leaves the earlier
	 * client running with its own listener.
	 */
	private LocationClient baiduLocationClient = null;
	private BDLocationListener baiduLocationListener = null;
	private String ak = "YOUR_APP_KEY";
	private String pd = System.getProperty("client.pd", "111111"); // 接口密码，可用设置 client.pd 改
	/**
	 * These in-memory lists are handed out by their getters without copying, so every screen that
	 * fetches one shares the same instance and can change it; setters replace the instance
	 * outright.
	 */
	private ArrayList<Driver> drivers = new ArrayList<Driver>();
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	public ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	private String startAddress = null;
	private String startAddressDetails = null;
	private String endAddress = null;
	private String orderTime = null;
	private String driverNo = null;
	private int driverCnt = 1;
	private Driver driver = null;
	private OrderInfo orderInfoDetails = null;
	private boolean searchDriverMapViewNeedRecreate = false;
	/**
	 * Stays null until onCreate, so every preference-backed getter and setter below fails if
	 * reached before the application is created.
	 */
	private SharedPreferences preferences = null;
	private List<WeakReference<Activity>> mList = new LinkedList<WeakReference<Activity>>();// 存放acitvity 释放，已销毁的可被回收
																// 用
	private String homeAdd = null;
	private String workAdd = null;
	private String usedAdd = null;
	private int driversForOrder = 0;
	Activity act = null;
	private boolean refreshMap = false;
	private boolean searchTimeOut = false;
	private int scd = 0;
	private int obc = 0;
	private int ubc = 0;
	private int udc = 0;
	private ArrayList<Driver> searchDrivers = new ArrayList<Driver>();
	String orderStartAdrAuto = null;
	String orderEndaddress = null;
	String orderOrderTimeO = null;

	// 错误处理
	private void initErrorHandler() {
		// 异常处理，不需要处理时注释掉这两句即可！
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

	}

	/**
	 * Holds the activity weakly, so a destroyed activity can be collected; entries are never
	 * removed, and moveActivity skips those whose referent is gone.
	 */
	public void addActivity(Activity avt) {
		mList.add(new WeakReference<Activity>(avt));
	}

	/**
	 * Returns the key held in the field; nothing in this class changes it.
	 */
	public String getAk() {
		return ak;
	}

	public String getPd() {
		return pd;
	}

	public BMapManager getBaiduMapManager() {
		return baiduMapManager;
	}

	/**
	 * Reads the value persisted by setCn rather than the cn field; returns null when the key was
	 * never written.
	 */
	public String getCn() {
		return preferences.getString("cn", null);
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public String getDc() {
		return preferences.getString("dc", null);
	}

	public Driver getDriver() {
		return driver;
	}

	/**
	 * Persisted count, read back with a default of 1 when nothing was stored.
	 */
	public int getDriverCnt() {
		return preferences.getInt("driverCnt", 1);
	}

	public String getDriverNo() {
		return preferences.getString("driverNo", null);
	}

	public ArrayList<Driver> getDrivers() {
		return drivers;
	}

	public int getDriversForOrder() {
		return driversForOrder;
	}

	public String getEndAddress() {
		return preferences.getString("endAddress", null);
	}

	public String getFc() {
		return preferences.getString("fc", null);
	}

	public String getHe() {
		return preferences.getString("he", null);
	}

	/**
	 * Backed only by the preference key; there is no matching field.
	 */
	public String getHeadTime() {
		return preferences.getString("headTime", null);
	}

	public String getHomeAdd() {
		return preferences.getString("homeAdd", null);
	}

	public String getIe() {
		return preferences.getString("ie", null);
	}

	public String getJf() {
		return preferences.getString("jf", null);
	}

	/**
	 * The four location getters return whatever the most recent fix wrote, or null and 0.0 before
	 * the first fix.
	 */
	public String getMyLocationCity() {
		return myLocationCity;
	}

	public String getMyLocationDesc() {
		return myLocationDesc;
	}

	public double getMyLocationLatitude() {
		return myLocationLatitude;
	}

	public double getMyLocationLongitude() {
		return myLocationLongitude;
	}

	public String getNk() {
		return preferences.getString("nk", null);
	}

	public int getObc() {
		return obc;
	}

	/**
	 * Held only in memory, so it is null again after a process restart, unlike the
	 * preference-backed values.
	 */
	public String getOn() {
		return on;
	}

	public String getOrderEndaddress() {
		return orderEndaddress;
	}

	public OrderInfo getOrderInfoDetails() {
		return orderInfoDetails;
	}

	/**
	 * orderInfos is also public, so it can be read or replaced without going through this getter.
	 */
	public ArrayList<OrderInfo> getOrderInfos() {
		return orderInfos;
	}

	public String getOrderOrderTimeO() {
		return orderOrderTimeO;
	}

	public String getOrderStartAdrAuto() {
		return orderStartAdrAuto;
	}

	public String getOrderTime() {
		return preferences.getString("orderTime", null);
	}

	public String getPk() {
		return preferences.getString("pk", null);
	}

	public String getPc() {
		return preferences.getString("pc", null);
	}

	public String getRe() {
		return preferences.getString("re", null);
	}

	/**
	 * s1 is persisted, while s2, s3 and s4 below live only in fields, so only s1 survives a
	 * restart.
	 */
	public String getS1() {
		return preferences.getString("s1", null);
	}

	public String getS2() {
		return s2;
	}

	public String getS3() {
		return s3;
	}

	public String getS4() {
		return s4;
	}

	public int getScd() {
		return scd;
	}

	public String getSe() {
		return preferences.getString("se", null);
	}

	public ArrayList<Driver> getSearchDrivers() {
		return searchDrivers;
	}

	public String getSn() {
		return preferences.getString("sn", null);
	}

	public String getStartAddress() {
		return preferences.getString("startAddress", null);
	}

	public String getStartAddressDetails() {
		return preferences.getString("startAddressDetails", null);
	}

	public String getSy() {
		return preferences.getString("sy", null);
	}

	public String getTel() {
		return preferences.getString("tel", null);
	}

	public int getUbc() {
		return ubc;
	}

	public int getUdc() {
		return udc;
	}

	public String getUl() {
		return preferences.getString("ul", null);
	}

	public String getUsedAdd() {
		return preferences.getString("usedAdd", null);
	}

	/**
	 * Same key that Welcome reads at startup to choose the user id for its base-info lookup.
	 */
	public String getSavedUserId() {
		return preferences.getString("userId", null);
	}

	public String getVe() {
		return preferences.getString("ve", null);
	}

	public String getWe() {
		return preferences.getString("we", null);
	}

	public String getWorkAdd() {
		return preferences.getString("workAdd", null);
	}

	public boolean isRefreshMap() {
		return refreshMap;
	}

	public boolean isSearchDriverMapViewNeedRecreate() {
		return searchDriverMapViewNeedRecreate;
	}

	public boolean isSearchTimeOut() {
		return searchTimeOut;
	}

	/**
	 * Calls finish on every registered activity that is still reachable; the list itself is left
	 * unchanged.
	 */
	public void moveActivity() {
		for (WeakReference<Activity> ref : mList) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 百度地图
		baiduMapManager = new BMapManager(this);
		// Initialised with a key string and a listener whose network and permission callbacks have
		// empty bodies, so their error codes go unused.
		baiduMapManager.init("YOUR_BAIDU_MAP_KEY",
				new MKGeneralListener() {
					@Override
					public void onGetNetworkState(int iError) {
					}

					@Override
					public void onGetPermissionState(int iError) {
					}
				});
		// Same "user" file that Welcome reads, so values committed here are visible there and
		// survive restarts. It must be open before anything calls the preference-backed accessors.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// 错误处理
		initErrorHandler();

		// 查询我的位置
		requestForMyLocation();
	}

	@Override
	public void onTerminate() {
		// 释放内存
		if (baiduMapManager != null) {
			// The manager is destroyed and then nulled, so getBaiduMapManager returns null
			// afterwards and a second pass skips the destroy.
			baiduMapManager.destroy();
			baiduMapManager = null;
		}
		// Closes the registered activities before the superclass finishes terminating.
		moveActivity();
		super.onTerminate();
	}

	/**
	 * Creates a new location client, attaches MyLocationListener and configures it for GPS, full
	 * address data and bd09ll coordinates with at most one nearby point of interest. Fixes then
	 * arrive through the listener every 5 seconds, not as a return value.
	 */
	public void requestForMyLocation() {
		baiduLocationClient = new LocationClient(getApplicationContext());
		baiduLocationListener = new MyLocationListener();
		baiduLocationClient.registerLocationListener(baiduLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5 * 1000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(1); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(false); // 是否需要POI的电话和地址等详细信息
		baiduLocationClient.setLocOption(option);
		// start begins the periodic updates, and requestLocation asks for a fix right away instead
		// of waiting for the first interval.
		baiduLocationClient.start();
		baiduLocationClient.requestLocation();
	}

	public void setBaiduMapManager(BMapManager baiduMapManager) {
		this.baiduMapManager = baiduMapManager;
	}

	/**
	 * Every preference-backed setter follows this pattern: edit, put the value under its key, then
	 * commit. Commit writes synchronously on the calling thread, and its success result is
	 * dropped. Passing null removes the key, so the getter returns null again.
	 */
	public void setCn(String cn) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("cn", cn);
		editor.commit();
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public void setDc(String dc) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("dc", dc);
		editor.commit();
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	/**
	 * Stored as an int; getDriverCnt falls back to 1 when this was never called.
	 */
	public void setDriverCnt(int driverCnt) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("driverCnt", driverCnt);
		editor.commit();
	}

	public void setDriverNo(String driverNo) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("driverNo", driverNo);
		editor.commit();
	}

	public void setDrivers(ArrayList<Driver> drivers) {
		this.drivers = drivers;
	}

	public void setDriversForOrder(int driversForOrder) {
		this.driversForOrder = driversForOrder;
	}

	public void setEndAddress(String endAddress) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("endAddress", endAddress);
		editor.commit();
	}

	public void setFc(String fc) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("fc", fc);
		editor.commit();
	}

	public void setHe(String he) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("he", he);
		editor.commit();
	}

	public void setHeadTime(String headTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("headTime", headTime);
		editor.commit();
	}

	public void setHomeAdd(String homeAdd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("homeAdd", homeAdd);
		editor.commit();
	}

	public void setIe(String ie) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ie", ie);
		editor.commit();
	}

	public void setJf(String jf) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("jf", jf);
		editor.commit();
	}

	public void setMyLocationCity(String myLocationCity) {
		this.myLocationCity = myLocationCity;
	}

	public void setMyLocationDesc(String myLocationDesc) {
		this.myLocationDesc = myLocationDesc;
	}

	public void setMyLocationLatitude(double myLocationLatitude) {
		this.myLocationLatitude = myLocationLatitude;
	}

	public void setMyLocationLongitude(double myLocationLongitude) {
		this.myLocationLongitude = myLocationLongitude;
	}

	public void setNk(String nk) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("nk", nk);
		editor.commit();
	}

	/**
	 * The counters obc, ubc, udc and scd are plain fields with no persistence, and each starts at
	 * 0.
	 */
	public void setObc(int obc) {
		this.obc = obc;
	}

	public void setOn(String on) {
		this.on = on;
	}

	public void setOrderEndaddress(String orderEndaddress) {
		this.orderEndaddress = orderEndaddress;
	}

	public void setOrderInfoDetails(OrderInfo orderInfoDetails) {
		this.orderInfoDetails = orderInfoDetails;
	}

	public void setOrderInfos(ArrayList<OrderInfo> orderInfos) {
		this.orderInfos = orderInfos;
	}

	public void setOrderOrderTimeO(String orderOrderTimeO) {
		this.orderOrderTimeO = orderOrderTimeO;
	}

	public void setOrderStartAdrAuto(String orderStartAdrAuto) {
		this.orderStartAdrAuto = orderStartAdrAuto;
	}

	public void setOrderTime(String orderTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("orderTime", orderTime);
		editor.commit();
	}

	public void setPk(String pk) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pk", pk);
		editor.commit();
	}

	public void setPc(String pc) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pc", pc);
		editor.commit();
	}

	public void setRefreshMap(boolean refreshMap) {
		this.refreshMap = refreshMap;
	}

	public void setRe(String re) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("re", re);
		editor.commit();
	}

	public void setS1(String s1) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("s1", s1);
		editor.commit();
	}

	public void setS2(String s2) {
		this.s2 = s2;
	}

	public void setS3(String s3) {
		this.s3 = s3;
	}

	public void setS4(String s4) {
		this.s4 = s4;
	}

	public void setScd(int scd) {
		this.scd = scd;
	}

	public void setSearchDriverMapViewNeedRecreate(
			boolean searchDriverMapViewNeedRecreate) {
		this.searchDriverMapViewNeedRecreate = searchDriverMapViewNeedRecreate;
	}

	public void setSearchDrivers(ArrayList<Driver> searchDrivers) {
		this.searchDrivers = searchDrivers;
	}

	public void setSearchTimeOut(boolean searchTimeOut) {
		this.searchTimeOut = searchTimeOut;
	}

	public void setSn(String sn) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("sn", sn);
		editor.commit();
	}

	public void setSe(String se) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("se", se);
		editor.commit();
	}

	public void setStartAddress(String startAddress) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("startAddress", startAddress);
		editor.commit();
	}

	public void setStartAddressDetails(String startAddressDetails) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("startAddressDetails", startAddressDetails);
		editor.commit();
	}

	public void setSy(String sy) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("sy", sy);
		editor.commit();
	}

	public void setTel(String tel) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tel", tel);
		editor.commit();
	}

	public void setUbc(int ubc) {
		this.ubc = ubc;
	}

	public void setUdc(int udc) {
		this.udc = udc;
	}

	/**
	 * Persists the id that Welcome prefers over the phone number on later launches; getSavedUserId
	 * reads it back.
	 */
	public void setUserId(String userId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userId);
		editor.commit();
	}

	public void setUl(String ul) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ul", ul);
		editor.commit();
	}

	public void setUsedAdd(String usedAdd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("usedAdd", usedAdd);
		editor.commit();
	}

	public void setVe(String ve) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ve", ve);
		editor.commit();
	}

	public void setWe(String we) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("we", we);
		editor.commit();
	}

	public void setWorkAdd(String workAdd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("workAdd", workAdd);
		editor.commit();
	}

	/**
	 * Registered by requestForMyLocation; each fix overwrites all four location fields with the
	 * latest latitude, longitude, address string and city.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			myLocationLatitude = location.getLatitude();
			myLocationLongitude = location.getLongitude();
			myLocationDesc = location.getAddrStr();
			myLocationCity = location.getCity();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
