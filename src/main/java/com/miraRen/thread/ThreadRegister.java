/*
 * Registers a user on a background thread with command 101, sending phone, nickname, sex,
 * verification code and bind code. It then fetches the profile with command 117 and copies its
 * fields into the App object. The app field is assigned only in run, and getClientInfo reads it,
 * so getClientInfo must not be called before run has set it. The activity's handler gets one
 * message with what 1 and an arg1 result code after every networked attempt; offline, errHandler
 * is messaged instead.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadRegister extends Thread {
	private BaseActivity act = null;
	private String cmd = null;// 响应指令
	private String rs = null; // 注册结果
	
	private String clientPhone = null;
	private String nickName = null;
	private String sex = null;
	private String verifyCode = null;
	private String bindCode = null;
	
	App app = null;
	public ThreadRegister(BaseActivity act, String clientPhone,
			String nickName, String sex, String verifyCode, String bindCode) {
		this.act = act;
		this.clientPhone = clientPhone;
		this.nickName = nickName;
		this.sex = sex;
		this.verifyCode = verifyCode;
		this.bindCode = bindCode;
	}
	/**
	 * Called only once the registration reply had both cmd and rs, whatever rs says. An exception
	 * here propagates to run, whose catch leaves the already-parsed cmd and rs to decide arg1.
	 */
	public void getClientInfo() throws Exception{
		String ak = app.getAk();
		JSONObject jo = new JSONObject();			
		jo.put("cmd", "117");
		jo.put("ak", ak);
		jo.put("pn", clientPhone);
		jo.put("pd", app.getPd());
		String getClientRequest = "<X>["+jo.toString()+"]</X>";
		System.out.println("getClientInfo requst:"+getClientRequest);
		Connection connect = new Connection(act);
		String getClientResponse =  connect.getResponse(getClientRequest);
		getClientResponse = Tools.trimHeadTail(getClientResponse);
		JSONObject joClientResponse = new JSONObject(getClientResponse);
		System.out.println("getClientInfo response for Register:" + joClientResponse.toString());
		
		if(!joClientResponse.has("rs") || joClientResponse.isNull("rs"))
			return;
		String clientRs = joClientResponse.getString("rs");
		// Profile fields are stored only when rs is "01", fs is present and nk is non-blank. Every
		// read happens before any setter runs, so a missing key makes getString throw and leaves
		// the App untouched.
		if(clientRs.trim().equals("01")){
			if(!joClientResponse.has("fs") || joClientResponse.isNull("fs"))
				return;
			JSONObject clientFs = joClientResponse.getJSONObject("fs");
			String se = clientFs.getString("se");
			String nk = clientFs.getString("nk");
			if(nk == null || nk.trim().equals(""))
				return;
			String re = clientFs.getString("re");
			String fc = clientFs.getString("fc");
			String dc = clientFs.getString("dc");
			String ie = clientFs.getString("ie");
			String jf = clientFs.getString("jf");
			String sn = clientFs.getString("sn");
			String pk = clientFs.getString("pk");
			
			app.setSe(se);
			app.setNk(nk);
			app.setRe(re);
			app.setFc(fc);
			app.setDc(dc);
			app.setIe(ie);
			app.setJf(jf);
			app.setSn(sn);
			app.setPk(pk);
			
		}
	}
	
	@Override
	@SuppressWarnings("finally")
	public void run(){
		if(true == Tools.isNetworkAvailable(act)){
		app = (App) act.getApplicationContext();
		String ak = app.getAk();
		try {
			JSONObject jo = new JSONObject();
			jo.put("cmd", "101");
			jo.put("ak", ak);
			jo.put("pn", clientPhone);
			jo.put("pd", app.getPd());
			jo.put("nk", nickName);
			jo.put("se", sex);
			jo.put("ce",verifyCode);
			jo.put("pe", bindCode);
			String registRequest = "<X>["+jo.toString()+"]</X>";
			System.out.println("Regist request:" + registRequest);
			Connection connection = new Connection(act);
			String registResponse = connection.getResponse(registRequest);
			registResponse = Tools.trimHeadTail(registResponse);
			System.out.println("Regist response:" + registResponse);
			
			if(registResponse == null)
				return;
			jo = new JSONObject(registResponse);
			if(!jo.has("cmd") || jo.isNull("cmd"))
				return;
			if(!jo.has("rs") || jo.isNull("rs"))
				return;
			cmd = jo.getString("cmd");
			rs = jo.getString("rs");
			
			getClientInfo();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			Message msg = act.handler.obtainMessage();
			msg.what = 1;
			// Result codes: 1 when trimmed cmd is "101" and rs is "01", 2 when rs is "19",
			// otherwise 0, including a null reply or missing fields.
			if(cmd == null)
				msg.arg1 = 0; // 表示注册失败
			else if(!cmd.trim().equals("101")){
				msg.arg1 = 0;
			}else if(rs == null){
				msg.arg1 = 0;
			}else if(!rs.trim().equals("01")){
				if(rs.trim().equals("19"))
					msg.arg1 = 2; // 表示已注册
				else
					msg.arg1 = 0; // 表示注册失败
			}else{
				msg.arg1 = 1;
				// Only the success branch stores the user id; code 2 and failures leave it
				// unchanged.
				app.setUserId(clientPhone);
			}
			act.handler.sendMessage(msg);
		}
	  }else {
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}
	}
}
