/*
 * Sends a command-127 request for the App's current order number, with the od value given to the
 * constructor, on a background thread. The activity's handler then receives what 7 by default, or
 * what 8 when the reply's trimmed cmd is "127" and rs is "1". A null body, a missing key
 * (getString throws) or any other exception leaves it at 7. Without a network, only errHandler is
 * messaged.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadMakeSure extends Thread {

	private BaseActivity act = null;
	private String cmd = null;
	private String rs = null;
	private String od = null;
	public ThreadMakeSure(BaseActivity act, int od) {
		this.act = act;
		// The int is stored as its decimal string, so 3 is sent as "3".
		this.od = od+"";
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
				jo.put("cmd", "127");
				jo.put("ak", ak);
				jo.put("on", on);
				jo.put("od", od);
				String MakeSureRequest = "<X>["+jo.toString()+"]</X>";
				System.out.println("MakeSure request:"+MakeSureRequest);
				Connection connection = new Connection(act);
				String MakeSureResponse = connection.getResponse(MakeSureRequest);
				System.out.println("MakeSure Response:"+MakeSureResponse);
				
				String joresponse  = Tools.trimHeadTail(MakeSureResponse);
				if(joresponse == null)
					return;
				JSONObject joMakeSureResponse = new JSONObject(joresponse);
				cmd = joMakeSureResponse.getString("cmd");
				// If rs is absent, getString throws after cmd was already set; rs stays null, so
				// the result is still 7.
				rs = joMakeSureResponse.getString("rs");
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				Message msg = act.handler.obtainMessage();
				msg.what = 7;
				if(cmd != null && cmd.trim().equals("127") && rs != null && rs.trim().equals("1"))
					msg.what = 8;
				act.handler.sendMessage(msg);
			}
		}else {
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}
				
	}
	
}
