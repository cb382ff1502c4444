/*
 * Submits an online driving order for a registered client as a command 121 request, sending the
 * caller's order number and order type along with the addresses, call time, nickname, chosen
 * driver, driver count and current location and city. Sex, verification code and bind code are
 * always sent empty. The order number from the reply is stored in the App object, and the
 * activity's handler receives what 1 on success or 0 otherwise; a missing network only notifies
 * errHandler.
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
 * 发送客户在线代驾订单(客户已注册)
 */
public class ThreadSendOrderOnlineRegisted extends Thread {
	private BaseActivity act = null;
	private String cmd = null;
    private String rs = null;
    /**
     * Filled from the reply's on field and copied into the App object, whereas orderNo comes from
     * the caller.
     */
    private String on = null; //订单号
    private String clientPhone = null; //客户电话
    private String startAddress = null; //客户发起地址
    private String startAddressDetails = null; //客户发起地址详细信息
    private String endAddress = null; //客户目的地地址
    private String orderTime = null; //预计来电时间
    private String nickName = null; //用户自定义昵称
    private String driverNo = null; //指定接单司机
    
    private int driverCnt = 1; //找几名司机
    
    private String orderNo = null; //订单号
    
    private String os = null; //订单类型


	public ThreadSendOrderOnlineRegisted(BaseActivity act, String clientPhone, String startAddress, String startAddressDetails, String endAddress, String orderTime, String nickName, String driverNo, int driverCnt, String orderNo, String os){
		this.act = act;
		this.clientPhone = clientPhone;
		this.startAddress = startAddress;
		this.startAddressDetails = startAddressDetails;
		this.endAddress = endAddress;
		this.orderTime = orderTime;
		this.nickName = nickName;
		this.driverNo = driverNo;
		this.driverCnt = driverCnt;
		this.orderNo = orderNo;
		this.os = os;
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
				// The position above is sent as longitude then latitude from SearchDriverNear's
				// static fields; the destination position below is fixed at "0.0,0.0".
				json.put("gt", "B");
				
				//性别
				json.put("se", "");
				
				//验证码
				json.put("ce", "");
				
				//绑定来电
				json.put("pe", "");
				
				//目的地
				json.put("er", endAddress);
				//目的地经纬度
				json.put("eg", "0.0,0.0");
				json.put("et", "B");
				
				json.put("ds", Integer.toString(driverCnt));
				
				//城市
				json.put("ci", SearchDriverNear.myLocationCity==null ? "" : SearchDriverNear.myLocationCity);
				
				//订单号
				json.put("on", orderNo);
				
				//订单类型
				json.put("os", os);
				
				String requst = "<X>[" + json.toString() + "]</X>";
				Connection con = new Connection(act);
				String response = con.getResponse(requst);
				System.out.println("response receive:" + response);
				response = Tools.trimHeadTail(response);
				System.out.println("response after:" + response);
				//如果返回格式不合法，则不处理
				if (response == null) return;
				JSONObject json2 = new JSONObject(response);
				
				//获取返回格式cmd
				if (!json2.has("cmd") || json2.isNull("cmd")) return;
				
				//获取返回格式rs
				if (!json2.has("rs") || json2.isNull("rs")) return;
				
				// cmd and rs are recorded before on is read, so a reply without on throws into
				// catch yet still reports its result.
				cmd = json2.getString("cmd");
				rs = json2.getString("rs");

				//获取订单号
				on = json2.getString("on");
				// The App keeps the order number only after a reply carrying it; on any earlier
				// failure the previous value stays.
				app.setOn(on);
				System.out.println("on:"+app.getOn());
			}catch(Exception e){
				e.printStackTrace();
			} finally{
				//将结果返回显示
				Message msg = act.handler.obtainMessage();
				// Starts at 0 and becomes 1 only for cmd "121" with rs "01", both trimmed; arg1 is
				// left unset here.
				msg.what = 0;
				
				if(cmd != null && cmd.trim().equals("121")){
					if(rs != null && rs.trim().equals("01")){
						msg.what = 1;
					}
				}
				
				act.handler.sendMessage(msg);
			}
		}
	}
}
