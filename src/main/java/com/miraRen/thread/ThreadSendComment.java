/*
 * Submits a comment on an order with command 110 on a background thread, with et fixed at "M2D".
 * It sends the order number, the given driver number, the saved user id read once at construction,
 * a level and free text. After each networked attempt the activity's handler gets what 1 when the
 * reply's cmd is "110" and rs is "01", otherwise what 0. Offline, errHandler is messaged instead.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadSendComment extends Thread {
	private BaseActivity act = null;
	private String cmd = null; // 响应指令
	private String rs = null; // 评论结果
	
	private String orderId = null;
	private String driverNo = null;
	private String clientNo = null;
	private String level = null;
	private String comment = null;
	
	public ThreadSendComment(BaseActivity act, String on, String dn, String level, String comment) {
		this.act = act;
		App app = (App) act.getApplicationContext();
		String cn = app.getSavedUserId();
		orderId = on;
		driverNo = dn;
		clientNo = cn;
		this.level = level;
		this.comment = comment;
	}
	@Override
	@SuppressWarnings("finally")
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
		
		String ak = ((App) act.getApplicationContext()).getAk();
		try {
			JSONObject jo = new JSONObject();
			jo.put("cmd", "110");
			jo.put("ak", ak);
			jo.put("on", orderId);
			jo.put("et", "M2D");
			jo.put("ta", driverNo);
			jo.put("an",clientNo);
			jo.put("ec", level);
			jo.put("er", comment);
			
			String sendCommentRequest = "<X>["+jo.toString()+"]</X>";
			Connection connection = new Connection(act);
			String sendCommentResponse = connection.getResponse(sendCommentRequest);
			sendCommentResponse = Tools.trimHeadTail(sendCommentResponse);
			// Returning here, or on a missing cmd or rs below, still runs finally, where the null
			// fields yield what 0.
			if(sendCommentResponse == null)
				return;
			jo = new JSONObject(sendCommentResponse);
			if(!jo.has("cmd") || jo.isNull("cmd"))
				return;
			if(!jo.has("rs") || jo.isNull("rs"))
				return;
			cmd = jo.getString("cmd");
			rs = jo.getString("rs");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			Message msg = act.handler.obtainMessage();
			// cmd and rs are compared without trimming, so an rs of " 01" counts as a failure and
			// gives what 0.
			if(cmd != null && cmd.equals("110") && rs != null && rs.equals("01"))
				msg.what = 1;
			else
				msg.what = 0;
			act.handler.sendMessage(msg);
		}
	}else {
		Message msg = act.errHandler.obtainMessage();
		act.errHandler.sendMessage(msg);
	}
	}

}
