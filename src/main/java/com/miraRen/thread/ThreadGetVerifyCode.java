/*
 * Asks the server, on a background thread, to send a verification code to the given phone number,
 * using command 102 with the App's ak value. After the attempt the activity's handler gets a
 * message with what 0. Its arg1 is 1 only when the reply echoes cmd "102" with rs "01", both
 * trimmed; a null body, a missing field or an exception leaves arg1 at 0. Without a network,
 * errHandler is messaged instead.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadGetVerifyCode extends Thread{
	private BaseActivity act = null;
	private String phone = null;
	
	/**
	 * These stay null unless the reply carries both fields, which is how the finally block tells a
	 * failed call from a parsed one.
	 */
	private String cmd = null;// 响应命令
	private String rs = null; // 校验结果
	public ThreadGetVerifyCode(BaseActivity act, String phone) {
		this.act=act;
		this.phone = phone;
	}
	
	@Override
	@SuppressWarnings("finally")
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
			String ak = ((App) act.getApplicationContext()).getAk();
			try {
				JSONObject jo = new JSONObject();
				jo.put("cmd", "102");
				jo.put("ak", ak);
				jo.put("pn", phone);
				String verifycodeRequest = "<X>["+jo.toString()+"]</X>";
				System.out.println("verifycode request:" + verifycodeRequest);
				Connection connection = new Connection(act);
				String response = connection.getResponse(verifycodeRequest);
				System.out.println("verifycode response:" + response);
				
				String joresponse = Tools.trimHeadTail(response);
				// An early return still reaches finally, where the null cmd yields arg1 0.
				if(joresponse == null )
					return;
				JSONObject verifycodeJoresponse = new JSONObject(joresponse);
				if(!verifycodeJoresponse.has("cmd") || verifycodeJoresponse.isNull("cmd"))
					return;
				if(!verifycodeJoresponse.has("rs") || verifycodeJoresponse.isNull("rs"))
					return;
				cmd = verifycodeJoresponse.getString("cmd");
				rs = verifycodeJoresponse.getString("rs");
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				Message msg = act.handler.obtainMessage();
				msg.what = 0;
				if(cmd == null)
					msg.arg1 = 0;
				else if(!cmd.trim().equals("102")){
					msg.arg1 = 0;
				}else if(rs == null){
					msg.arg1 = 0;
				}else if(!rs.trim().equals("01")){
					msg.arg1 = 0;
				}else{
					msg.arg1 = 1;
				}
				act.handler.sendMessage(msg);
			}
		}else {
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}
		
		
	}
}
