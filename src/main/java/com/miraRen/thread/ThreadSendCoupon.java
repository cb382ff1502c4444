/*
 * Activates a coupon on a background thread by posting a command 122 request built from the coupon
 * number, password, nickname, sex and verification code, then reports the outcome to the calling
 * activity's handler as message arg1. When the application has no saved user id after the reply is
 * parsed, a second command 117 request fetches the client's profile and copies it into the App
 * object. If no network is available, only the activity's errHandler is notified and no request is
 * sent.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

/*
 * 客户端激活优惠券
 */
public class ThreadSendCoupon extends Thread {
	private BaseActivity act = null;
	private String cmd = null;
    private String rs = null;
    
    /**
     * Sent as pn in both requests and stored as the user id on a successful profile fetch; taken
     * from the saved user id when the caller passes null.
     */
    private String clientNo = null; // 发送验证码手机号
    
    private String couponNo = null; //优惠券号码
    
    private String couponPassword = null; //优惠券密码
    
    private String nickName = null; //昵称
    
    private String sex = null; //性别
    
    private String verifyCode = null; //验证码

	/*
	 * 构造器，传入Activity，用于向Activity发送消息
	 */
	public ThreadSendCoupon(BaseActivity act, String clientNo, String couponNo, String couponPassword, String nickName, String sex, String verifyCode){
		this.act = act;
		
		if(clientNo == null){
			// 获取用户唯一id
			App app = (App)act.getApplicationContext();
			this.clientNo = app.getSavedUserId();
		}else{
			this.clientNo = clientNo;
		}
		

		this.couponNo = couponNo;
		
		this.couponPassword = couponPassword;
		
		this.nickName = nickName;
		
		this.sex = sex;
		
		this.verifyCode = verifyCode;
	}
	
	// 获取客户端信息
	public void getClientInfo() throws Exception{
		App app = (App)act.getApplicationContext();
		JSONObject json = new JSONObject();
		
		json.put("cmd", "117");
		json.put("ak", app.getAk());
		json.put("pn", clientNo);
		json.put("pd", app.getPd());

		String requst = "<X>[" + json.toString() + "]</X>";
		
		Connection con = new Connection(act);
		String response = con.getResponse(requst);
		response = Tools.trimHeadTail(response);
		
		JSONObject json2 = new JSONObject(response);
		System.out.println("getClientInfo response:" + json2.toString());
		
		// Profile fields are copied only when rs, trimmed, is "01" and an fs object is present;
		// any other reply leaves App unchanged without error.
		if(json2.has("rs") && !json2.isNull("rs")){
			if(json2.getString("rs").trim().equals("01")){
				if(json2.has("fs") && !json2.isNull("fs")){
					JSONObject fsJSONObject = json2.getJSONObject("fs");
					// getString throws when a key is absent, which stops the copy and propagates
					// to the catch in run.
					String se = fsJSONObject.getString("se");
					//昵称
					String nk = fsJSONObject.getString("nk");
					// A blank nickname returns before any setter runs, so a partial profile is
					// never written.
					if(nk == null || nk.trim().equals("")) return;
					
					//真实姓名
					String re = fsJSONObject.getString("re");
					//免费次数
					String fc = fsJSONObject.getString("fc");
					//优惠券密码
					String dc = fsJSONObject.getString("dc");
					//邀请二维码
					String ie = fsJSONObject.getString("ie");
					//积分
					String jf = fsJSONObject.getString("jf");
					//最新签到日期
					String sn = fsJSONObject.getString("sn");
					//邀请码
					String pk = fsJSONObject.getString("pk");
					
					app.setUserId(clientNo);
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
	
	/*
	 * 选择执行方法
	 */
	@Override
	public void run(){
		if(Tools.isNetworkAvailable(act)==false){
			Message msg = act.errHandler.obtainMessage();
			act.errHandler.sendMessage(msg);
		}else{
			App app = (App)act.getApplicationContext();
			String ak = app.getAk();
			try {
				/**
				 * 向服务器发送数据
				 */
				JSONObject json = new JSONObject();
				json.put("cmd", "122");
				json.put("ak", ak);
				json.put("pn", clientNo);
				json.put("pd", app.getPd());
				
				//激活优惠券号码
				json.put("pc", couponNo);
				json.put("pe", couponNo);
				//密码
				json.put("pw", couponPassword);
				// Null nickname, sex and code are sent as empty strings so the request always
				// carries nk, se and ce.
				if(nickName!=null){
					json.put("nk", nickName);
				}else{
					json.put("nk", "");
				}
				
				//性别
				if(sex!=null){
					json.put("se", sex);
				}else{
					json.put("se", "");
				}
				
				//验证码
				if(verifyCode!=null){
					json.put("ce", verifyCode);
				}else{
					json.put("ce", "");
				}
				
				
				String requst = "<X>[" + json.toString() + "]</X>";
				Connection con = new Connection(act);
				String response = con.getResponse(requst);
				System.out.println("response receive:" + response);
				response = Tools.trimHeadTail(response);
				//如果返回格式不合法，则不处理
				if (response == null) return;
				JSONObject json2 = new JSONObject(response);
				
				//获取返回格式cmd
				if (!json2.has("cmd") || json2.isNull("cmd")) return;
				
				//获取返回格式rs
				if (!json2.has("rs") || json2.isNull("rs")) return;
				
				// cmd and rs are set only once both keys exist; each earlier return still runs
				// finally, which then reports arg1 0.
				cmd = json2.getString("cmd");
				rs = json2.getString("rs");
				
				//用户id为空时获取客户信息
				if(app.getSavedUserId() == null){
					//获取客户端信息
					getClientInfo();
				}
				
			}catch(Exception e){
				// A failure inside getClientInfo lands here after cmd and rs are already set, so
				// the activation result is still reported.
				e.printStackTrace();
			} finally{
				//将结果返回显示
				Message msg = act.handler.obtainMessage();
				// what is always 1 on this path; the outcome is carried in arg1.
				msg.what = 1;
				// Maps the server code to arg1: rs "01" gives 1, "07" gives 2, "08" gives 3, "03"
				// gives 4, and any other code such as "02" gives 989; rs is compared without
				// trimming.
				if(cmd != null && cmd.equals("122") && rs != null){
					//激活优惠券号码成功
					if(rs.equals("01")){
						msg.arg1 = 1;
						
					}else if(rs.equals("07")){
						msg.arg1 = 2;
					}else if(rs.equals("08")){
						msg.arg1 = 3;
						
					}else if(rs.equals("03")){
						msg.arg1 = 4;
						
					}else{ //优惠券激活失败
						msg.arg1 = 989;
					}
				}else{
					msg.arg1 = 0;
				}
				act.handler.sendMessage(msg);
				
			}
		}
	}
}
