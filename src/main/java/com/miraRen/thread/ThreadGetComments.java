/*
 * Fetches the next page of a driver's comments on a background thread and appends new ones to
 * App's shared comment list. The page requested comes from how many comments App already holds.
 * Each reply entry becomes a Comment unless one with the same "ke" value is already in the list.
 * The finally block sends message 2 to the activity's handler whether the fetch succeeded, failed
 * or returned nothing.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.driverDetails.Comment;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadGetComments extends Thread{

	private BaseActivity act=null;
	private String driverNum=null;
	public ThreadGetComments(BaseActivity act,String driverNum){
		this.act=act;
		this.driverNum=driverNum;
	}
	@Override
	public void run() {
		if(!Tools.isNetworkAvailable(act)){
			Message message=act.errHandler.obtainMessage();
			act.errHandler.sendMessage(message);
			return;
		}
		App app=(App)act.getApplicationContext();
		String ak=app.getAk();
		int length = app.getComments().size();
		// "pg" is sent as "5" and "ps" as page+1. For example, with 12 comments held, page is 12/5
		// = 2, so "ps" is "3".
		int page = length / 5;
		int per = length % 5;
		try{
			JSONObject request=new JSONObject();
			request.put("cmd", "108");
			request.put("ak", ak);
			request.put("dn", driverNum);
			request.put("pg", Integer.toString(5));
			request.put("ps", Integer.toString(page+1));
			String xRequest="<X>["+request.toString()+"]</X>";
			System.out.println("response request:"+xRequest);
			Connection conn=new Connection(act);
			String xResponse=conn.getResponse(xRequest);
			System.out.println("response receive:"+xResponse);
			xResponse=Tools.trimHeadTail(xResponse);
			
			// This return still passes through the finally block, so the handler gets message 2
			// even with no reply.
			if(xResponse==null){
				return;
			}
			JSONObject response=new JSONObject(xResponse);
			if(response.has("fs")&&!response.isNull("fs")){
				JSONArray fsArray=response.getJSONArray("fs");
				for(int i=0;i<fsArray.length();i++){
					JSONObject eachComment=fsArray.getJSONObject(i);
					String time=eachComment.getString("ot");
					String evaluateTime=eachComment.getString("et");
					String target=eachComment.getString("ta");
					String client=eachComment.getString("an");
					String starLevel=eachComment.getString("ec");
					String content=eachComment.getString("er");
					String keyword=eachComment.getString("ke");
					Comment eachComm=new Comment();
					eachComm.setOt(time);
					eachComm.setEt(evaluateTime);
					eachComm.setTa(target);
					eachComm.setAn(client);
					eachComm.setEc(starLevel);
					eachComm.setEr(content);
					eachComm.setKe(keyword);
					ArrayList<Comment> comments = app.getComments();
					boolean flag = false;
					// The check runs against the list as it grows, so a "ke" value repeated within
					// the same reply is added only once.
					for(int j=0;j<comments.size();j++){
						if(comments.get(j).getKe().equals(keyword)){
							flag = true;
						}
					}
					if(flag==false){
						app.getComments().add(eachComm);
					}
					
					
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			act.handler.sendEmptyMessage(2);
		}
	}

}
