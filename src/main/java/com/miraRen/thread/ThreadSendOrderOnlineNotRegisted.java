/*
 * Places an online driving order for a client who is not yet registered, as a command 121 request
 * carrying the addresses, call time, nickname, chosen driver, sex, verification code, bind code,
 * driver count and the current location and city read from static fields of SearchDriverNear.
 * After any reply that has both cmd and rs, getClientInfo follows with a command 117 request that
 * copies the client's profile into the App object. The outcome reaches the activity's handler as
 * arg1 with what set to 1, while a missing network only notifies errHandler.
 */
package com.miraRen.thread;

import android.os.Message;

import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;
import com.miraRen.util.Connection;
import com.miraRen.util.Tools;

import org.json.JSONObject;

/*
 * 发送客户在线代驾订单(客户未注册)
 */
public class ThreadSendOrderOnlineNotRegisted extends Thread {
	private BaseActivity act = null;
	private String cmd = null;
    private String rs = null;
    private String clientPhone = null; //客户电话
    private String startAddress = null; //客户发起地址
    private String startAddressDetails = null; //客户发起地址详细信息
    private String endAddress = null; //客户目的地地址
    private String orderTime = null; //预计来电时间
    private String nickName = null; //用户自定义昵称
    private String driverNo = null; //指定接单司机
    private String sex = null; //性别
    private String verifyCode = null; //验证码
    private String bindCode = null; //绑定码
    /**
     * Sent as the string ds, so a count of 3 goes out as "3"; the constructor always overwrites
     * the default of 1.
     */
    private int driverCnt = 1; //找几名司机

	/*
	 * 构造器，传入Activity，用于向Activity发送消息
	 */
	public ThreadSendOrderOnlineNotRegisted(BaseActivity act, String clientPhone, String startAddress, String startAddressDetails, String endAddress, String orderTime, String nickName, String driverNo, String sex, String verifyCode, String bindCode, int driverCnt){
		this.act = act;
		this.clientPhone = clientPhone;
		this.startAddress = startAddress;
		this.startAddressDetails = startAddressDetails;
		this.endAddress = endAddress;
		this.orderTime = orderTime;
		this.nickName = nickName;
		this.driverNo = driverNo;
		this.sex = sex;
		this.verifyCode = verifyCode;
		this.bindCode = bindCode;
		this.driverCnt = driverCnt;
	}
	
	//获取客户端信息
	public void getClientInfo() throws Exception{
		App app = (App)act.getApplicationContext();
		JSONObject json = new JSONObject();
		
		json.put("cmd", "117");
		json.put("ak", app.getAk());
		// The client phone serves as the account id here, and is stored as the user id when the
		// profile is copied.
		json.put("pn", clientPhone);
		json.put("pd", app.getPd());

		String requst = "<X>[" + json.toString() + "]</X>";
		
		Connection con = new Connection(act);
		String response = con.getResponse(requst);
		response = Tools.trimHeadTail(response);
		
		// A reply that is not valid JSON throws out of this method into run's catch, after cmd and
		// rs were already set.
		JSONObject json2 = new JSONObject(response);
		System.out.println("getClientInfo response:" + json2.toString());
		
		if(json2.has("rs") && !json2.isNull("rs")){
			if(json2.getString("rs").trim().equals("01")){
				if(json2.has("fs") && !json2.isNull("fs")){
					JSONObject fsJSONObject = json2.getJSONObject("fs");
					String se = fsJSONObject.getString("se");
					//昵称
					String nk = fsJSONObject.getString("nk");
					// Returning on a blank nickname keeps the App's previous profile instead of
					// writing one without a name.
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
					
					app.setUserId(clientPhone);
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
				json.put("cmd", "121");
				json.put("ak", ak);
				json.put("pn", clientPhone);
				json.put("pd", app.getPd());
				json.put("sa", startAddress);
				json.put("fa", startAddressDetails);
				json.put("ea", endAddress);
				json.put("ti", orderTime);
				
				//司机看到昵称
				json.put("lm", nickName);
				
				//电话号码
				json.put("ln", clientPhone);
				
				//指定司机
				json.put("dn", driverNo);
				
				//呼叫经纬度
				json.put("sg", SearchDriverNear.myLocationLongitude + "," + SearchDriverNear.myLocationLatitude);
				// The call position above is sent as longitude then latitude joined by a comma,
				// from whatever SearchDriverNear last stored.
				json.put("gt", "B");
				
				
				// sex, verifyCode and bindCode go in without null checks; org.json's put removes a
				// key whose value is null, so a null here omits se, ce or pe rather than sending
				// an empty string.
				json.put("se", sex);
				json.put("ce", verifyCode);
				
				//绑定来电
				json.put("pe", bindCode);
				
				//目的地
				json.put("er", endAddress);
				//目的地经纬度
				json.put("eg", "0.0,0.0");
				// The destination position is always sent as "0.0,0.0"; only its text is sent,
				// under both ea and er.
				json.put("et", "B");
				
				json.put("ds", Integer.toString(driverCnt));
				
				//城市
				json.put("ci", SearchDriverNear.myLocationCity == null ? "" : SearchDriverNear.myLocationCity);
				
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
				
				// getClientInfo runs after every reply with both keys, whatever rs says, so a
				// rejected order still triggers a profile fetch.
				cmd = json2.getString("cmd");
				rs = json2.getString("rs");

				//获取客户端信息
				getClientInfo();
			
			}catch(Exception e){
				e.printStackTrace();
			} finally{
				//将结果返回显示
				Message msg = act.handler.obtainMessage();
				msg.what = 1;
				
				// Any failure along the way leaves cmd or rs null and yields arg1 0; only cmd
				// "121" with rs "01", both trimmed, gives 1, so " 01 " also counts as success.
				if(cmd == null){
					msg.arg1 = 0;
				}else if(!cmd.trim().equals("121")){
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
		}
	}
}
