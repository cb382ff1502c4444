/*
 * Sends a rating and a feedback text as a command 119 request on a background thread and tells the
 * activity's handler whether the server accepted it. The user id is read from the App once, at
 * construction, and sent as both pn and ln.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

/**
 * 发送客户对服务的意见反馈
 */
public class ThreadSendFeedback extends Thread {
	private BaseActivity act = null;
	private String cmd = null;
    private String rs = null;
    
    private String clientNo = null; // 用户唯一id
    private String ve = null;
    private String tr = null;
    
    App app = null;

	
	public ThreadSendFeedback(BaseActivity act, String ve, String tr){
		this.act = act;
		app = (App)act.getApplicationContext();
		// 获取用户唯一id
		clientNo = app.getSavedUserId();
		this.ve = ve;
		this.tr = tr;
		
	}
	

	/*
	 * 选择执行方法
	 */
	@Override
	public void run(){
		// Without a network only errHandler receives an empty message; handler gets nothing.
		if(Tools.isNetworkAvailable(act)==false){
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}else{
			String ak = app.getAk();
			try {
				/*
				 * 向服务器发送数据
				 */
				JSONObject json = new JSONObject();
				
				json.put("cmd", "119");
				json.put("ak", ak);
				json.put("pn", clientNo);
				json.put("pd", app.getPd());
				//评分
				json.put("ve", ve);
				
				//呼叫编号
				json.put("ln", clientNo);
				
				//意见反馈
				json.put("tr", tr);
				
				
				String requst = "<X>[" + json.toString() + "]</X>";
				Connection con = new Connection(act);
				String response = con.getResponse(requst);
				response = Tools.trimHeadTail(response);
				//如果返回格式不合法，则不处理
				if (response == null) return;
				JSONObject json2 = new JSONObject(response);
				
				//获取返回格式cmd
				if (!json2.has("cmd") || json2.isNull("cmd")) return;
				
				//获取返回格式rs
				if (!json2.has("rs") || json2.isNull("rs")) return;
				
				// cmd and rs stay null if the reply is missing, unparseable or lacks either key;
				// an early return still runs finally.
				cmd = json2.getString("cmd");
				rs = json2.getString("rs");

			}catch(Exception e){
				e.printStackTrace();
			} finally{
				//将结果返回显示
				Message msg = act.handler.obtainMessage();
				// what is 1 only when cmd is "119" and rs is "01", compared without trimming;
				// every other case, including an exception, gives 0.
				if(cmd != null && cmd.equals("119")){
					if(rs != null && rs.equals("01")){
						msg.what = 1;
					}else{
						msg.what = 0;
					}
				}else{
					msg.what = 0;
				}
				act.handler.sendMessage(msg);
			}
		}
	}
}
