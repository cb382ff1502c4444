/*
 * Fetches one order's details for the saved user on a background thread and stores them on App as
 * an OrderInfo. The request carries command "115", App's ak, the saved user id, pd and the order
 * number given to the constructor. Each field of the reply's "fs" is copied to the OrderInfo
 * setter named after its key. Some local names differ from their keys, such as "st" held in
 * realtime. The handler gets an empty message after every attempt that passed the network check.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.myDrivingService.OrderInfo;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadGetOrderDetails extends Thread{
	private BaseActivity act=null;
	private String orderNo=null;
	public ThreadGetOrderDetails(BaseActivity activity,String orderNo){
		this.act=activity;
		this.orderNo=orderNo;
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
			bookRequest.put("cmd", "115");
			bookRequest.put("ak", app.getAk());
			bookRequest.put("pn", app.getSavedUserId());
			bookRequest.put("pd", app.getPd());
			bookRequest.put("on", this.orderNo);
			String xRequest="<X>["+bookRequest.toString()+"]</X>";
			System.out.println("ThreadGetOrderDetails request:"+xRequest);
			Connection conn=new Connection(act);
			String xResponse=conn.getResponse(xRequest);
			
			System.out.println("ThreadGetOrderDetails response:"+xResponse);
			xResponse=Tools.trimHeadTail(xResponse);
			// Returning here leaves the earlier OrderInfo on App, and the finally block still
			// notifies the handler.
			if(xResponse==null){
			return;
			}
			JSONObject bookResponse=new JSONObject
			(xResponse);
			if(bookResponse.has("fs")&&!bookResponse.isNull("fs")){
				// All twenty-two keys are read with getString, which throws on a missing key
				// before setOrderInfoDetails runs, so a partial reply leaves App unchanged.
				JSONObject fs=bookResponse.getJSONObject("fs");
				String on=fs.getString("on");
				String ss=fs.getString("ss");
				String userStartPointName=fs.getString("sa");
				String userStartPointLocation=fs.getString("fa");
				String userEndPointName=fs.getString("ea");
				String ti=fs.getString("ti");
				String dn=fs.getString("dn");
				String dr=fs.getString("dr");
				String rt=fs.getString("rt");
				String realtime=fs.getString("st");
				String realendtime=fs.getString("bt");
				String contactway=fs.getString("cw");
				String dispatchtime=fs.getString("dth");
				String chargedesc=fs.getString("ch");
				String eh=fs.getString("eh");
				String ee=fs.getString("ee");
				String py=fs.getString("py");
				String re=fs.getString("re");
				String pt=fs.getString("pt");
				String pc=fs.getString("pc");
				String rr=fs.getString("rr");
				String ul=fs.getString("ul");
				
				OrderInfo order=new OrderInfo();
				
				order.setOn(on);
				order.setSs(ss);
				order.setSa(userStartPointName);
				order.setFa(userStartPointLocation);
				order.setEa(userEndPointName);
				order.setTi(ti);
				order.setDn(dn);
				order.setDr(dr);
				order.setRt(rt);
				order.setSt(realtime);
				order.setBt(realendtime);
				order.setCw(contactway);
				order.setDth(dispatchtime);
				order.setCh(chargedesc);
				order.setEh(eh);
				order.setEe(ee);
				order.setPy(py);
				order.setRe(re);
				order.setPt(pt);
				order.setPc(pc);
				order.setRr(rr);
				order.setUl(ul);
				
				app.setOrderInfoDetails(order);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Sent from finally, so the activity hears back after success, a missing "fs", a parse
			// failure or a null reply alike. The message carries no what or arg, so the handler
			// must re-read App to tell these cases apart.
			Message message=act.handler.obtainMessage();
			act.handler.sendMessage(message);
		}
		
	}
	

}
