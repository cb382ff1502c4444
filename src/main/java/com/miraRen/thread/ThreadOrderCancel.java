/*
 * Asks the server on a background thread to cancel the App's current order with command 126. The
 * finally block sends the activity's handler one message. Its what is 5 by default, or 6 only when
 * the reply's trimmed cmd is "126" and rs is "1". A null reply, a missing key or an exception
 * leaves what at 5. Without a network, errHandler is messaged instead.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadOrderCancel extends Thread {

	private BaseActivity act = null;
	private String cmd = null;
	private String rs = null;
	public ThreadOrderCancel(BaseActivity act) {
		this.act = act;
	}
	
	@Override
	@SuppressWarnings("finally")
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
		
			App app = (App) act.getApplicationContext();
			String ak = app.getAk();
			String on = app.getOn();
			try{
				JSONObject jo = new JSONObject();
				jo.put("cmd", "126");
				jo.put("ak", ak);
				jo.put("on", on);
				String ordercancelRequest = "<X>["+jo.toString()+"]</X>";
				System.out.println("OrderCancel request:"+ordercancelRequest);
				Connection connection = new Connection(act);
				String ordercancelResponse = connection.getResponse(ordercancelRequest);
				System.out.println("OrderCancel Response:"+ordercancelResponse);
				
				String joresponse  = Tools.trimHeadTail(ordercancelResponse);
				if(joresponse == null)
					return;
				JSONObject joOrdercancelResponse = new JSONObject(joresponse);
				// getString throws when a key is absent, so a reply lacking rs jumps to the catch
				// with rs still null and what staying 5.
				cmd = joOrdercancelResponse.getString("cmd");
				rs = joOrdercancelResponse.getString("rs");
			}catch(Exception e){
				e.printStackTrace();	
			}finally{
				Message msg = act.handler.obtainMessage();
				msg.what = 5;
				if(cmd != null && cmd.trim().equals("126") && rs != null && rs.trim().equals("1"))
					msg.what = 6;
				act.handler.sendMessage(msg);
			}
		}else {
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}
				
	}
}
