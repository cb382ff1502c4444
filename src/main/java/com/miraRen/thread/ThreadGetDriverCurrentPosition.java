/*
 * Asks the server for one driver's current state on a background thread and stores the result on
 * App as a new Driver. The request sends the user's own location from App as "longitude,latitude"
 * with "gt" set to "B". The reply's "fs" supplies status, line, distance and a position string.
 * After the network check passes, the handler receives an empty message from the finally block
 * whatever the outcome.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadGetDriverCurrentPosition extends Thread{
	private BaseActivity act=null;
	private String driverNo=null;
	public ThreadGetDriverCurrentPosition(BaseActivity activity,String driverNo){
		this.act=activity;
		this.driverNo=driverNo;
	}
	@Override
	public void run() {
		
		if(!Tools.isNetworkAvailable(act)){
			Message message=act.errHandler.obtainMessage();
			act.errHandler.sendMessage(message);
			return;
		}
		try{
			App app=(App)act.getApplicationContext();
			
			JSONObject bookRequest=new JSONObject();
			bookRequest.put("cmd", "111");
			bookRequest.put("ak", app.getAk());
			bookRequest.put("dn", this.driverNo);
			String strLongitude=String.valueOf(app.getMyLocationLongitude());
			String strLatitude=String.valueOf(app.getMyLocationLatitude());
			bookRequest.put("gs", strLongitude+","+strLatitude);
			bookRequest.put("gt", "B");
			
			String xRequest="<X>["+bookRequest.toString()+"]</X>";
			System.out.println("driverdetails request:"+xRequest);
			Connection conn=new Connection(act);
			String xResponse=conn.getResponse(xRequest);
			
			System.out.println("driverdetails response:"+xResponse);
			xResponse=Tools.trimHeadTail(xResponse);
			JSONObject bookResponse=new JSONObject
			(xResponse);
			if(bookResponse.has("fs")&&!bookResponse.isNull("fs")){
				JSONObject fs=bookResponse.getJSONObject("fs");
				String ss=fs.getString("ss");
				String ln=fs.getString("ln");
				String km=fs.getString("km");
				String gs=fs.getString("gs");
				// The reply position is in "lon,lat" order, like the request: "12.5,34.0" gives
				// lon 12.5 and lat 34.0. A string without a comma throws before setDriver, so App
				// keeps its previous driver.
				String location[]=gs.split(",");
				Driver driver=new Driver();
				driver.setSs(ss);
				driver.setLn(ln);
				driver.setKm(km);
				driver.setDn(this.driverNo);
				driver.setGs(gs);
				driver.setLon(Double.parseDouble(location[0]));
				driver.setLat(Double.parseDouble(location[1]));
				app.setDriver(driver);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			Message message=act.handler.obtainMessage();
			act.handler.sendMessage(message);
		}
		
	}
	
}
