package com.miraRen.activity.myDrivingService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadGetOrderDetails;

/**
 * Shows the details of one order, chosen by the id passed in the intent. onCreate opens a progress
 * dialog and starts ThreadGetOrderDetails. MsgHandler fills the labels from the OrderInfo held by
 * App, but only when that object's id matches the requested one. The track button opens OrderTrack
 * with the order's URL, under the same check.
 */
public class OrderDetails extends BaseActivity {
	
	private Button buttonBack = null;
	private Button buttonOrderTrack = null;
	private TextView orderId = null;
	private TextView orderStatus = null;
	private TextView startPosition = null;
	private TextView endPostion = null;
	private TextView presetTime = null;
	private TextView driverDn = null;
	private TextView driverName = null;
	private TextView arriveTime = null;
	private TextView departureTime = null;
	private TextView sendOrderTime = null;
	private TextView waitTime = null;
	private TextView costTime = null;
	private TextView mileage = null;
	private TextView sum = null;
	private TextView payingWay = null;
	private TextView paidIn = null;
	private TextView hasPrintTicket = null;
	private TextView ticketTitle = null;
	private TextView ticketItem = null;
	private TextView serviceDesc = null;
	private TextView midwayWaitTime =null;
	
	/**
	 * App holds a single details object shared across screens, so this id is used to tell whether
	 * that object belongs to this order.
	 */
	private String orderIdPara = null;
	
	private ProgressDialog processDialog = null;
	
	private App app = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App)getApplication();
		app.addActivity(this);
		setContentView(R.layout.orderdetails);
		handler = new MsgHandler(this);
		Intent intent = this.getIntent();
		orderIdPara = intent.getStringExtra("orderId");
		buttonBack = (Button)findViewById(R.id.back);
		buttonBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				OrderDetails.this.finish();
			}
		});
		buttonOrderTrack = (Button)findViewById(R.id.orderTrack);
		buttonOrderTrack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				OrderInfo info = app.getOrderInfoDetails();
				// Stops OrderTrack from opening while no details are loaded, or while the stored
				// details belong to a different order.
				if(info == null || !info.getOn().equals(orderIdPara)) return; // 本单详情未加载
				Intent intent = new Intent(OrderDetails.this,OrderTrack.class);
				intent.putExtra("webUrl",info.getUl());
				startActivity(intent);
			}
		});
		orderId = (TextView)findViewById(R.id.orderId);
		orderStatus = (TextView)findViewById(R.id.orderStatus);
		startPosition = (TextView)findViewById(R.id.startPosition);
		endPostion = (TextView)findViewById(R.id.endPostion);
		presetTime = (TextView)findViewById(R.id.presetTime);
		driverDn =(TextView)findViewById(R.id.driverDn);
		driverName = (TextView)findViewById(R.id.driverName);
		arriveTime = (TextView)findViewById(R.id.arriveTime);
		departureTime = (TextView)findViewById(R.id.departureTime);
		sendOrderTime = (TextView)findViewById(R.id.sendOrderTime);
		waitTime = (TextView)findViewById(R.id.waitTime);
		costTime = (TextView)findViewById(R.id.costTime);
		mileage = (TextView)findViewById(R.id.mileage);
		sum = (TextView)findViewById(R.id.sum);
		payingWay = (TextView)findViewById(R.id.payingWay);
		paidIn = (TextView)findViewById(R.id.paidIn);
		hasPrintTicket = (TextView)findViewById(R.id.hasPrintTicket);
		ticketTitle = (TextView)findViewById(R.id.ticketTitle);
		ticketItem = (TextView)findViewById(R.id.ticketItem);
		serviceDesc = (TextView)findViewById(R.id.serviceDesc);
		midwayWaitTime = (TextView)findViewById(R.id.zhongtudenghou);
		processDialog = createProcessDialog("正在加载...");
		ThreadGetOrderDetails thread = new ThreadGetOrderDetails(this,orderIdPara);
		thread.start();
	}
	
	static class MsgHandler extends Handler{
		
		OrderDetails od = null;
		
		public MsgHandler(OrderDetails od){
			this.od = od;
		}
		
		/**
		 * Nothing is shown unless the shared details match this order; the labels then keep their
		 * layout text.
		 */
		public void handleMessage(Message msg){
			od.processDialog.cancel();
			App app = (App) od.getApplicationContext();
			OrderInfo info = app.getOrderInfoDetails();
			if(info != null && info.getOn().equals(od.orderIdPara)){
				od.orderId.setText("订单编号:  " + info.getOn());
				// The status code is trimmed before comparison, so " 03" still matches "03". A
				// code not listed here leaves the status label unchanged. Codes 21 and 24 show the
				// same text, and so do 22 and 25.
				if(info.getSs().trim().equals("01")){
					od.orderStatus.setText("订单状态:  已受理,待分派");
				}else if(info.getSs().trim().equals("02")){
					od.orderStatus.setText("订单状态:  已分派,待接单");
				}else if(info.getSs().trim().equals("03")){
					od.orderStatus.setText("订单状态:  已接单,正在前往");
				}else if(info.getSs().trim().equals("04")){
					od.orderStatus.setText("订单状态:  已呼叫到达");
				}else if(info.getSs().trim().equals("05")){
					od.orderStatus.setText("订单状态:  已到达,等待开始");
				}else if(info.getSs().trim().equals("06")){
					od.orderStatus.setText("订单状态:  已开始,行驶中");
				}else if(info.getSs().trim().equals("07")){
					od.orderStatus.setText("订单状态:  已结束,等待报单");
				}else if(info.getSs().trim().equals("08")){
					od.orderStatus.setText("订单状态:  已报单,等待结算");
				}else if(info.getSs().trim().equals("09")){
					od.orderStatus.setText("订单状态:  已完成,已结算");
				}else if(info.getSs().trim().equals("10")){
					od.orderStatus.setText("订单状态:  已销单");
				}else if(info.getSs().trim().equals("20")){
					od.orderStatus.setText("状态:正在播报");
				}else if(info.getSs().trim().equals("21")){
					od.orderStatus.setText("状态:司机已报名");
				}else if(info.getSs().trim().equals("22")){
					od.orderStatus.setText("状态:订单已超时");
				}else if(info.getSs().trim().equals("23")){
					od.orderStatus.setText("状态:没有司机接单");
				}else if(info.getSs().trim().equals("24")){
					od.orderStatus.setText("状态:司机已报名");
				}else if(info.getSs().trim().equals("25")){
					od.orderStatus.setText("状态:订单已超时");
				}
				od.startPosition.setText("出发地点:  " + info.getSa());
				od.endPostion.setText("目的  地:  " + info.getEa());
				od.presetTime.setText("预约时间:  " + info.getTi());
				od.driverDn.setText("司机工号:  " + info.getDn());
				od.driverName.setText("司机姓名:  " + info.getDr());
				od.arriveTime.setText("到达时间:  " + info.getRt());
				od.departureTime.setText("出发时间:  " + info.getSt());
				od.sendOrderTime.setText("报单时间:  " + info.getBt());
				// Values are shown exactly as received, with the unit text appended; a null value
				// prints as "null".
				od.waitTime.setText("起始等候:  " + info.getCw() + "分钟");
				od.midwayWaitTime.setText("中途等候："+info.getDth()+"分钟");
				od.costTime.setText("用     时:  " + info.getCh() + "分钟");
				od.mileage.setText("计费里程:  " + info.getEh() + "公里");
				od.sum.setText("计费金额:  " + info.getEe() + "元");
					// A null payment code falls through to "other", just like any code besides 01
					// (cash) and 02 (balance).
					if(info.getPy() != null && info.getPy().trim().equals("01")){
						od.payingWay.setText("结算方式:  现金");}
					else if(info.getPy() != null &&info.getPy().trim().equals("02")){
						od.payingWay.setText("结算方式:  余额支付");
					}else{
						od.payingWay.setText("结算方式:  其他");
					}
					od.paidIn.setText("实收现金:" + info.getRe() + "元");
					od.hasPrintTicket.setText("是否开票:  ");
					od.ticketTitle.setText("发票抬头:  " +info.getPt());
					od.ticketItem.setText("发票项目:  " + info.getPc());
					od.serviceDesc.setText("服务简介:  " + info.getRr());
				
			}
		}
	}
}
