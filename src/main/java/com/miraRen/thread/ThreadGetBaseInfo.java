/*
 * Runs up to two server requests on a background thread and copies selected reply fields onto the
 * shared App object. After the network check, run calls getBaseInfo. Only when a userId was given
 * does it remove the first "+86" and call getClientInfo. Each request wraps a JSON command as
 * <X>[...]</X>, sends it through Connection and parses the reply after Tools.trimHeadTail. Any
 * exception, including one from a missing reply key, skips the remaining step and posts an empty
 * message to errHandler. Success posts nothing.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

public class ThreadGetBaseInfo extends Thread{
	private BaseActivity act=null;
	private String userId=null;
	
	public ThreadGetBaseInfo(BaseActivity activity,String userId){
		this.act=activity;
		this.userId=userId;
	}
	/**
	 * Reads all twelve strings from "fs" before calling any App setter, so a missing key throws
	 * from getString and leaves App unchanged. A reply without "fs", or with "fs" null, changes
	 * nothing.
	 */
	public void getBaseInfo()throws Exception{
		App app=(App)act.getApplicationContext();
		
		JSONObject bookRequest=new JSONObject();
		bookRequest.put("cmd", "116");
		bookRequest.put("ak", app.getAk());
		bookRequest.put("at", "1");
		String xRequest="<X>["+bookRequest.toString()+"]</X>";
		System.out.println("getBaseInfo requst:"+xRequest);
		Connection conn=new Connection(act);
		String xResponse=conn.getResponse(xRequest);
		System.out.println("getBaseInfo response:"+xResponse.toString());
		xResponse=Tools.trimHeadTail(xResponse);
		JSONObject bookResponse=new JSONObject
		(xResponse);
		if(bookResponse.has("fs")&&!bookResponse.isNull("fs")){
			JSONObject fs=bookResponse.getJSONObject("fs");
			String tl=fs.getString("te");
			String pc=fs.getString("pc");
			String we=fs.getString("we");
			String sy=fs.getString("sy");
			String he=fs.getString("he");
			String cn=fs.getString("cn");
			String ul=fs.getString("ul");
			String ve=fs.getString("ve");
			String s1=fs.getString("s1");
			String s2=fs.getString("s2");
			String s3=fs.getString("s3");
			String s4=fs.getString("s4");
			app.setTel(tl);
			app.setPc(pc);
			app.setWe(we);
			app.setSy(sy);
			app.setHe(he);
			app.setCn(cn);
			app.setUl(ul);
			app.setVe(ve);
			app.setS1(s1);
			app.setS2(s2);
			app.setS3(s3);
			app.setS4(s4);
		}
	}
	/**
	 * App changes only when "rs" trims to "01", "fs" is present and "nk" is non-blank. Only then
	 * is userId stored, already stripped of "+86" by run. "se" is read before the "nk" check, so a
	 * missing "se" throws even when "nk" is blank.
	 */
	public void getClientInfo() throws Exception {
		App app=(App)act.getApplicationContext();
		JSONObject getClientRequest=new JSONObject();
		getClientRequest.put("cmd", "117");
		getClientRequest.put("ak", app.getAk());
		getClientRequest.put("pn", userId);
		getClientRequest.put("pd", app.getPd());
		String xRequest="<X>["+getClientRequest.toString()+"]</X>";
		System.out.println("getClientInfo requst:"+xRequest);
		Connection conn=new Connection(act);
		String xResponse=conn.getResponse(xRequest);
		xResponse=Tools.trimHeadTail(xResponse);
		JSONObject getClientResponse=new JSONObject(xResponse);
		System.out.println("getClientInfo response:"+getClientResponse.toString());
		if(getClientResponse.has("rs")&&!getClientResponse.isNull("rs")){
			String rs=getClientResponse.getString("rs");
			if(rs.trim().equals("01")){
				if(getClientResponse.has("fs")&&!getClientResponse.isNull("fs")){
					JSONObject fs=getClientResponse.getJSONObject("fs");
					String se=fs.getString("se");
					String nk=fs.getString("nk");
					if(nk!=null&&!nk.trim().equals("")){
						String re=fs.getString("re");
						String fc=fs.getString("fc");
						String dc=fs.getString("dc");
						String ie=fs.getString("ie");
						String jf=fs.getString("jf");
						String sn=fs.getString("sn");
						String pk=fs.getString("pk");
						app.setUserId(userId);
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
			}
		}
	}

	@Override
	public void run() {
		// With no network, the thread posts to errHandler and ends without contacting the server.
		if(!Tools.isNetworkAvailable(act)){
			Message message=act.errHandler.obtainMessage();
			act.errHandler.sendMessage(message);
			return;
		}
		try{
			getBaseInfo();
			if(userId!=null){
				// strip the country prefix; '+' must be escaped in the regex
				userId=userId.replaceFirst("\\+86", "");
				getClientInfo();
			}
		}catch(Exception e){
			e.printStackTrace();
			act.errHandler.sendMessage(act.errHandler.obtainMessage()); // 服务器无应答或应答有误
		}
		
	}

}
