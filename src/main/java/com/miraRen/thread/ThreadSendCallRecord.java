/*
 * Reports a call record to the server with command 106 on a background thread. The constructor
 * captures the caller's number from Tools.getMyPhoneNum, the saved user id, and the location
 * values currently in SearchDriverNear's static fields. The record therefore reflects the moment
 * the thread object was built, not when it runs. No outcome of the request sends a message to the
 * activity's handler; only a failed network check sends anything, to errHandler.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadSendCallRecord extends Thread {
	private BaseActivity act = null;
	
	private String callType = null;
	private String from = null;
	private String driverPhone = null;
	private String userId = null;
	private String driverNum = null;
	private String locationDesc = null;
	
	private String gpsLocation = null;
	
	public ThreadSendCallRecord(BaseActivity act, String callType, String driverPhone, String driverNum) {
		this.act = act;
		App app = (App) act.getApplicationContext();
		double longitude = SearchDriverNear.myLocationLongitude;
		double latitude = SearchDriverNear.myLocationLatitude;
		String userId = app.getSavedUserId();
		String from = Tools.getMyPhoneNum(act);
		String locationDesc = SearchDriverNear.myLocationDesc;
		
		this.callType = callType;
		this.from =from;
		this.driverPhone = driverPhone;
		this.userId = userId;
		this.driverNum = driverNum;
		this.locationDesc = locationDesc;
		
		// Joins longitude then latitude via Double.toString: 121.5 and 31.25 become "121.5,31.25".
		gpsLocation = Double.toString(longitude)+","+Double.toString(latitude);
	}
	
	
	@Override
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
		
		String ak = ((App) act.getApplicationContext()).getAk();
		try{
			JSONObject jo = new JSONObject();
			jo.put("cmd", "106");
			jo.put("ak", ak);
			jo.put("ct", callType);
			jo.put("pn", from);
			jo.put("cp", driverPhone);
			jo.put("bn", userId);
			jo.put("tb", driverNum);
			jo.put("sa", locationDesc);
			jo.put("gs", gpsLocation);
			// gt and ss are sent with fixed values on every request.
			jo.put("gt", "B");
			jo.put("ss", "正常");
			
			String callRequest = "<X>["+jo.toString()+"]</X>";
			Connection connect = new Connection(act);
			String callResponse = connect.getResponse(callRequest);
			callResponse = Tools.trimHeadTail(callResponse);
			if(callResponse == null)
				return ;
			
			JSONObject joCallResponse = new JSONObject(callResponse);
			if(!joCallResponse.has("rs")|| joCallResponse.isNull("rs"))
				return ;
			// A matching rs triggers nothing. A missing rs, a null reply or an exception ends run
			// without notifying anyone.
			String rs=joCallResponse.getString("rs");
			if(rs.trim().equals("01")){
				// 结果暂不处理
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}else {
		Message msg = act.errHandler.obtainMessage();
		act.errHandler.sendMessage(msg);
	}
	}
}
