/*
 * Fetches the user's order list from the server on a background thread and merges each returned
 * order into the list held by the App object, skipping order numbers already present. run builds a
 * command-114 JSON request and wraps it in <X>[...]</X>. It sends the request through Connection,
 * strips the reply with Tools.trimHeadTail, and turns each element of the "fs" array into an
 * OrderInfo passed to addOrderInfo. When the network check passes, the activity's handler gets one
 * unfilled message after the attempt, whatever its outcome; otherwise only errHandler is messaged.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.myDrivingService.OrderInfo;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadGetOrderInfos extends Thread {
	private BaseActivity act = null;
	private App app = null;
	public ThreadGetOrderInfos(BaseActivity act) {
		this.act = act;
		app = (App) act.getApplicationContext();
	}
	/*
	 * 增加订单信息到列表中
	 */
	public void addOrderInfo(OrderInfo orderInfo){
		// Scans the whole shared list. An entry whose trimmed order number equals the new one's
		// marks it as a duplicate, so the copy already stored is the one kept.
		boolean isExist = false;
		for(OrderInfo oi : app.getOrderInfos()){
			if(oi.getOn().trim().equals(orderInfo.getOn())){
				isExist = true;
			}
		}
		if(!isExist){
			app.getOrderInfos().add(orderInfo);
		}
	}
	@Override
	@SuppressWarnings("finally")
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
		String ak = app.getAk();
		String pn=app.getSavedUserId();
		// The page size comes from how many orders are already held: 5 stored orders give ps =
		// 5/2+1 = 3, and an empty list gives 1. pg is always sent as 2.
		int i = app.getOrderInfos().size();
		int ps=i/2+1;
		int remainder=i%2;
		int pg=2;
		try{
			JSONObject jo=new JSONObject();
			jo.put("cmd","114");
			jo.put("ak", ak);
			jo.put("pn", pn);
			jo.put("pg",""+pg);
			jo.put("ps", ""+ps);
			
			String orderInfosRequest="<X>["+jo.toString()+"]</X>";
			System.out.println("orderInfos request:"+orderInfosRequest);
			String orderInfosJoresponse=new Connection(act).getResponse(orderInfosRequest);
			System.out.println("orderInfos joresponse:"+orderInfosJoresponse);
			orderInfosJoresponse=Tools.trimHeadTail(orderInfosJoresponse);
			// Returning here still runs the finally block, so the handler is notified even when no
			// body came back.
			if(orderInfosJoresponse==null)
				return;
			jo=new JSONObject(orderInfosJoresponse);
			//解析订单列表和司机信息
			if(jo.has("fs")&& !jo.isNull("fs")){
				JSONArray infoFs=jo.getJSONArray("fs");
				for(int j=0;j<infoFs.length();j++){
					// getString throws if any key is missing. That ends the loop, orders added
					// before it stay in the list, and the handler is still notified from finally.
					JSONObject driver=infoFs.getJSONObject(j);
					String orderNo=driver.getString("on");
					String orderSource=driver.getString("os");
					String status=driver.getString("ss");
					String time=driver.getString("ti");				
					String orderType=driver.getString("ot");
					String memberRemark=driver.getString("mr");
					String mainName=driver.getString("mn");
					String meetingTime=driver.getString("mt");
					String driverNo=driver.getString("dn");
					String driverName=driver.getString("dr");
					String startAddress=driver.getString("sa");
					String fromAddress=driver.getString("fa");
					String endAddress=driver.getString("ea");
					String commentFlag=driver.getString("me");
					String driverImageUrl = driver.getString("im");
					String nativePlace = driver.getString("jg");
					String driverPhone = driver.getString("dt");
					//实例化对象
					OrderInfo orderInfo=new OrderInfo();
					orderInfo.setOn(orderNo);
					orderInfo.setOs(orderSource);
					orderInfo.setSs(status);
					orderInfo.setTi(time);
					orderInfo.setOt(orderType);
					orderInfo.setMr(memberRemark);
					orderInfo.setMn(mainName);
					orderInfo.setMt(meetingTime);
					orderInfo.setDn(driverNo);
					orderInfo.setDr(driverName);
					orderInfo.setSa(startAddress);
					orderInfo.setFa(fromAddress);
					orderInfo.setEa(endAddress);
					orderInfo.setMe(commentFlag);
					orderInfo.setIm(driverImageUrl);
					orderInfo.setJg(nativePlace);
					orderInfo.setDt(driverPhone);
					
					addOrderInfo(orderInfo);
				}
			} 
			
		}catch(Exception e){
			System.out.println("订单列表异常");
			e.printStackTrace();
		}
		finally{
			Message message =  act.handler.obtainMessage();
			act.handler.sendMessage(message);
		}
		}else {
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}
		
	}
}
