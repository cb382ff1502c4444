/*
 * Loads a list of drivers around a point on a background thread and stores it on App as either the
 * search list or the near list. One constructor takes the point from SearchDriverNear's static
 * fields and the order number from App. The other takes an explicit point and an empty order
 * number. run sends command "104" and turns each reply entry into a Driver. It then replaces the
 * chosen App list, or clears it when the reply has no "fs". Message 3 goes to the handler from
 * finally after every attempt that passed the network check.
 */
package com.miraRen.thread;

import android.os.Message;
import android.util.Log;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadGetDrivers extends Thread{

	private double lat=0.0d;
	private double lon=0.0d;

	private BaseActivity act=null;
	private String sortNo=null;
	private String orderNo=null;
	private App app=null;

	/**
	 * This field is static, so all instances share it. The value set by the most recently
	 * constructed instance decides which App list any running instance writes.
	 */
	public static String type=null;
	public ThreadGetDrivers(BaseActivity act){
		this.app=(App)act.getApplicationContext();
		this.act=act;
		this.type="search";
		this.lat=SearchDriverNear.myLocationLatitude;
		this.lon=SearchDriverNear.myLocationLongitude;
		System.out.println(lat+"***"+lon);
		this.orderNo=app.getOn();
	}

	public ThreadGetDrivers(BaseActivity act,double lat,double lon){
		this.app=(App)act.getApplicationContext();
		this.act=act;
		this.lat=lat;
		this.lon=lon;
		this.orderNo="";
		this.type="near";
	}
	
	@Override
	public void run() {

		if(!Tools.isNetworkAvailable(act)){
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
			return;
		}

			
		try {
			String ak = app.getAk();
			JSONObject requestForDrivers=new JSONObject();
			requestForDrivers.put("cmd", "104");
			requestForDrivers.put("ak", ak);
			// A missing saved user id is sent as an empty string.
			requestForDrivers.put("pn", (app.getSavedUserId()==null)?"":app.getSavedUserId());
			requestForDrivers.put("pd", app.getPd());
			// Position goes out as "lon,lat", the same order in which each reply's "gs" is parsed
			// below.
			requestForDrivers.put("gs", lon+","+lat);
			requestForDrivers.put("gt", "B");
			requestForDrivers.put("sn", this.sortNo);
			requestForDrivers.put("on", this.orderNo);
			String xRequest="<X>["+requestForDrivers.toString()+"]</X>";
			System.out.println("response request:"+xRequest);
			Log.d("response request:", requestForDrivers.toString());
			Connection cn = new Connection(act);
			String xResponse = cn.getResponse(xRequest);


			
			String content=Tools.trimHeadTail(xResponse);
			// Returning here skips both the replace and the clear branches, so the App list keeps
			// its earlier contents. The finally block still sends message 3.
			if(content==null){
				System.out.println("response after:"+content+" receive:"+xResponse);
				return;
			}
			System.out.println("response content:"+content);
			JSONObject responseContent=new JSONObject(content);
			if(responseContent.has("fs")&&!responseContent.isNull("fs")){
					JSONArray drivers=responseContent.getJSONArray("fs");
					System.out.println("response jarray:"+drivers);
					// The list is built in full before it is set on App. An exception on any
					// entry, such as a missing key or a bad coordinate, leaves the previous list
					// in place.
					ArrayList<Driver> driverList=new ArrayList<Driver>();
					for(int i=0;i<drivers.length();i++){
						JSONObject driverJson=drivers.getJSONObject(i);
						String na=driverJson.getString("na");
						String ss=driverJson.getString("ss");
						String xj=driverJson.getString("xj");
						String dn=driverJson.getString("dn");
						String dc=driverJson.getString("dc");
						String ag=driverJson.getString("ag");
						String jg=driverJson.getString("jg");
						String ln=driverJson.getString("ln");
						String km=driverJson.getString("km");
						String gs=driverJson.getString("gs");
						String yh=driverJson.getString("yh");
						String im=driverJson.getString("im");
						String pn=driverJson.getString("pn");
						String jn=driverJson.getString("jn");
						String um=driverJson.getString("um");
						
						Driver driver=new Driver();
						
						driver.setNa(na);
						driver.setSs(ss);
						driver.setXj(xj);
						driver.setDn(dn);
						driver.setDc(dc);
						driver.setAg(ag);
						driver.setJg(jg);
						driver.setLn(ln);
						driver.setKm(km);
						driver.setGs(gs);
						driver.setYh(yh);
						driver.setIm(im);
						driver.setPn(pn);
						driver.setJn(jn);
						driver.setUm(um);
						String strGs[]=gs.split(",");
						driver.setLon(Double.parseDouble(strGs[0]));
						driver.setLat(Double.parseDouble(strGs[1]));

						driverList.add(driver);
						System.out.println("response add driver :"+driver.getNa());
					}
					if(this.type.equals("search")){
						app.setSearchDrivers(driverList);
					}else{
						this.app.setDrivers(driverList);
					}
					
				
			}else if(this.type.equals("search")){
				app.getSearchDrivers().clear();
			}else{
				app.getDrivers().clear();

			}
		} catch (Exception e) {
			Log.e("c", "errorDrivers");
			System.out.println("errorDrivers:"+e.getMessage());
			e.printStackTrace();
		}finally{
			Log.e("c", "Drivers");
			act.handler.sendEmptyMessage(3);	
		}

	}

}
