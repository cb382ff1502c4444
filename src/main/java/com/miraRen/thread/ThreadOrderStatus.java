/*
 * Queries the driver situation for the App's current order with command 124 on a background
 * thread. It copies four integer counts from the reply into the App object and reports a code to
 * the activity's handler. The handler gets what 2, 3 or 4 after every attempt made with a network;
 * without one, errHandler is messaged.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

/**
 * 获取涉及当前订单的司机情况
 */
public class ThreadOrderStatus extends Thread{
	
	private BaseActivity act = null;
	
	private App app = null;
	
	private String cmd = null;
	private String rs = null;
	/**
	 * These start at 0 and keep that value when the reply is null or a getInt call throws.
	 */
	private int dc = 0;
	private int obc = 0;
	private int ubc = 0;
	private int scd = 0;
	
	public ThreadOrderStatus(BaseActivity act){
		this.act = act;
		app = (App) act.getApplicationContext();
	}
	
	@Override
	@SuppressWarnings("finally")
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
			
			String ak = app.getAk();
			String pn = app.getSavedUserId();
			String on = app.getOn();
			try {
				
				JSONObject jo =new JSONObject();
				jo.put("cmd", "124");
				jo.put("ak", ak);
				jo.put("pn", pn);
				jo.put("on", on);
				String status_request = "<X>["+jo.toString()+"]</X>";
				System.out.println("OrderStatus request:" + status_request);
				Connection connection = new Connection(act);
				String status_response = connection.getResponse(status_request);
				System.out.println("OrderStatus joresponse:" + status_response);
				
				String joresponse = Tools.trimHeadTail(status_response);
				if(joresponse == null)
					return;
				JSONObject jo_status_response = new JSONObject(joresponse);
				cmd=jo_status_response.getString("cmd");
				rs = jo_status_response.getString("rs");
				dc = jo_status_response.getInt("dc");
				obc = jo_status_response.getInt("obc");
				ubc = jo_status_response.getInt("ubc");
				scd = jo_status_response.getInt("scd");
				
				//设置app参数
				app.setUdc(dc);
				// Reached only when all six fields parsed, so the App keeps its previous counts
				// after any failure.
				app.setObc(obc);
				app.setUbc(ubc);
				app.setScd(scd);
				
				System.out.println("司机报名情况     " + cmd + "  " + rs +"  "+ dc  + "  "+ obc + "  " + ubc + "  " + scd);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				Message msg = act.handler.obtainMessage();
				msg.what = 3;
				// Both branches need trimmed cmd "124" and rs "0". With dc 3, obc 1 and ubc 2 the
				// result is 2, and obc equal to ubc gives 4. obc above ubc, or dc -1 with obc
				// below ubc, gives 3. If cmd and rs parse but dc is missing, all counts stay 0, so
				// obc equals ubc and the result is 4.
				if(cmd != null && cmd.trim().equals("124") && rs != null && rs.trim().equals("0") && dc != -1 && obc < ubc){
					msg.what = 2;
				}else if(cmd != null && cmd.trim().equals("124") && rs != null && rs.trim().equals("0") && obc == ubc){
					msg.what = 4;
				}
				act.handler.sendMessage(msg);
			}
			
		} else {
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}
	}
	
	
}
