/*
 * Draws each order from the App-wide order list as a row with a picture, text lines and five
 * action buttons. getCount and getView both re-read app.getOrderInfos() on every call, so rows
 * always follow whatever list App holds at that moment. Row views are recycled, and a ViewHolder
 * kept in each view's tag avoids repeated lookups. The trimmed status code picks both the status
 * label and which buttons are enabled, and disabled buttons get grey text. Each button listener
 * captures its order's values when the row is bound, then opens the dialer, starts a call-record
 * thread or opens another screen.
 */
package com.miraRen.activity.myDrivingService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadSendCallRecord;
import com.miraRen.util.ImageUtils;

import java.util.ArrayList;

/**
 * OrderInfoListAdapter
 * @Description 用来显示订单的列表的适配器
 */
public class OrderInfoListAdapter extends BaseAdapter{
	/**
	 * Serves as the context for inflating rows, building dialogs and starting activities.
	 */
	private	BaseActivity act											= null; //外界活动的引用
	private LayoutInflater inflater									= null; //Layout加载器
	App app 														= null; //应用程序的全局变量
	/**
	 * A shared reference that getCount and getView overwrite. The listeners built in getView index
	 * it by position when they are created.
	 */
	ArrayList<OrderInfo> orderInfos									= null; //保存订单的集合
	/**
	 * 构造函数
	 * @param act	外界活动的引用
	 */
	public OrderInfoListAdapter(BaseActivity act){
		this.act = act;
		// The cast throws ClassCastException if the activity's application object is not an App.
		app = ((App)this.act.getApplicationContext());
		inflater = LayoutInflater.from(this.act);
	}

	@Override
	public int getCount() {
		orderInfos = app.getOrderInfos();
		// A null list counts as zero rows, so getView is never asked to draw from it.
		return orderInfos == null?0:orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the order, so a caller needing the OrderInfo must
		// look it up in App's list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ViewHolder
	 * @Description 用来保存控件引用的对象
	 */
	public static class ViewHolder{
		private ImageView driverImg			 								= null; //司机的图片
		private TextView orderId			 								= null; //订单号
		private TextView status			 									= null; //订单状态
		private TextView time		 									= null; //时间
		private TextView driverName		 									= null; //司机
		private TextView nativePlace		 									= null; //司机的籍贯
		private Button buttonCallDriver	 									= null; //呼叫司机按钮
		private Button buttonCallService	 								= null; //联系客服按钮
		private Button buttonDriverPosition	 								= null; //司机位置按钮
		private Button buttonAddComment	 									= null; //评价司机按钮
		private Button buttonOrderDetails	 								= null; //订单详情按钮
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		
		//判断是否复用convertView
		if(v == null){
			//如果为空,重新加载布局
			v = inflater.inflate(R.layout.orderinfo, null);
			//创建viewHolder对象
			holder  = new ViewHolder();
			//将控件引用保存起来
			holder.driverImg							= (ImageView) v.findViewById(R.id.driverImg); 
			holder.orderId 									= (TextView) v.findViewById(R.id.orderId); 
			holder.status 									= (TextView) v.findViewById(R.id.status); 
			holder.time 									= (TextView) v.findViewById(R.id.time); 
			holder.driverName 									= (TextView) v.findViewById(R.id.driverName); 
			// The place-of-origin text goes into the view whose id is `hail`.
			holder.nativePlace 									= (TextView) v.findViewById(R.id.hail); 
			holder.buttonCallDriver 								= (Button) v.findViewById(R.id.callDriver); 
			holder.buttonCallService 								= (Button) v.findViewById(R.id.callService); 
			holder.buttonDriverPosition 								= (Button) v.findViewById(R.id.position); 
			holder.buttonAddComment 								= (Button) v.findViewById(R.id.addComment); 
			holder.buttonOrderDetails 								= (Button) v.findViewById(R.id.orderDetails); 
			v.setTag(holder);
		}else{
			//如果已存在，则获取该对象
			holder = (ViewHolder) v.getTag();
		}
		
		//获取更新过的订单信息的集合
		orderInfos = app.getOrderInfos();
		//获取当前位置的订单
		final OrderInfo oi = orderInfos.get(position);
		
		//更新司机的头像
		holder.driverImg.setTag(oi.getIm());
		ImageUtils.getImageFromNET(holder.driverImg, oi);
		if(oi.getBitmap() != null){
			holder.driverImg.setImageBitmap(oi.getBitmap());
		}else{
			holder.driverImg.setImageDrawable(act.getResources().getDrawable(R.drawable.driverimage));
		}
		
		//更新界面的数据
		holder.orderId.setText("单号:"+oi.getOn());
		//根据订单状态显示状态文字
		if(oi.getSs().trim().equals("01")){
			holder.status.setText("已受理,待分派");
		}else if(oi.getSs().trim().equals("02")){
			holder.status.setText("已分派,待接单");
		}else if(oi.getSs().trim().equals("03")){
			holder.status.setText("已接单,正在前往");
		}else if(oi.getSs().trim().equals("04")){
			holder.status.setText("已呼叫到达");
		}else if(oi.getSs().trim().equals("05")){
			holder.status.setText("已到达,等待开始");
		}else if(oi.getSs().trim().equals("06")){
			holder.status.setText("已开始,行驶中");
		}else if(oi.getSs().trim().equals("07")){
			holder.status.setText("已结束,等待报单");
		}else if(oi.getSs().trim().equals("08")){
			holder.status.setText("已报单,等待结算");
		}else if(oi.getSs().trim().equals("09")){
			holder.status.setText("已完成,已结算");
		}else if(oi.getSs().trim().equals("10")){
			holder.status.setText("已销单");
		}else if(oi.getSs().trim().equals("20")){
			holder.status.setText("正在播报");
		}else if(oi.getSs().trim().equals("21")){
			holder.status.setText("司机已报名");
		}else if(oi.getSs().trim().equals("22")){
			holder.status.setText("单抢模式");
		}
		else if(oi.getSs().trim().equals("23")){
			holder.status.setText("没有司机接单");
		}
		else if(oi.getSs().trim().equals("24")){
			holder.status.setText("司机已报名");
		}
		
		// A null value is concatenated as the text "null", for example "司机:null".
		holder.time.setText("时间:"+oi.getTi());
		holder.driverName.setText("司机:"+oi.getDr());
		holder.nativePlace.setText("籍贯:"+oi.getJg());
		
		// These field initialisers run when the listener is created, at bind time. A click
		// therefore uses the phone number and driver number the order had when the row was drawn.
		holder.buttonCallDriver.setOnClickListener(new View.OnClickListener() {
			OrderInfo oi = orderInfos.get(position);
			String driverNo = oi.getDn();
			String driverPhone = oi.getDt();
			@Override
			public void onClick(View v) {
				if(driverPhone != null && !driverPhone.trim().equals("")){
					AlertDialog ad=new AlertDialog.Builder(act)
					.setTitle("温馨提示：")
					.setMessage("您确定要拨打:"+driverPhone+"吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(driverPhone != null){
								Uri uri = Uri.parse("tel:"+driverPhone); //拼接数据
								Intent intent2 = new Intent();
								// ACTION_CALL places the call directly. After the call activity is
								// started, a thread is started to report it with "M2D", the phone
								// number and the driver number.
								intent2.setAction(Intent.ACTION_CALL);
								intent2.setData(uri);
								act.startActivity(intent2);
								//通知Web服务器，保存通话记录
								ThreadSendCallRecord tscr = new ThreadSendCallRecord(act,"M2D",driverPhone,driverNo);
								tscr.start();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.create();
					ad.show();
				}else{
					Toast.makeText(act, "抱歉！未获取到司机电话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.buttonCallService.setOnClickListener(new View.OnClickListener() {
			// Read from App once per bind, not on each click.
			String servicePhone = app.getTel();
			
			@Override
			public void onClick(View v) {
				AlertDialog ad=new AlertDialog.Builder(act)
				.setTitle("温馨提示：")
				.setMessage("您确定要拨打:"+servicePhone+"吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When no service number is set, the URI becomes "tel:", and ACTION_DIAL
						// only opens the dialer without calling. In that case no call record is
						// sent.
						Uri uri = Uri.parse("tel:"+(servicePhone==null?"":servicePhone)); //拼接数据
						Intent intent2 = new Intent();
						if(servicePhone==null){
							intent2.setAction(Intent.ACTION_DIAL);
						}else{
							intent2.setAction(Intent.ACTION_CALL);
						}
						intent2.setData(uri);
						act.startActivity(intent2);
						//通知Web服务器，保存通话记录
						if(servicePhone!=null) new ThreadSendCallRecord(act,"M2U",servicePhone,"").start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();
				ad.show();
			}
		});
		
		//跳转到司机的实时位置的界面
		holder.buttonDriverPosition.setOnClickListener(new View.OnClickListener() {
			// Opens DriverDynamicTrack with the driverNo and driverName extras taken from this
			// order.
			OrderInfo oi = orderInfos.get(position);
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, DriverDynamicTrack.class);
				intent.putExtra("driverNo", oi.getDn());
				intent.putExtra("driverName", oi.getDr());
				act.startActivity(intent);
			}
		});
		
		//添加评论
		holder.buttonAddComment.setOnClickListener(new View.OnClickListener() {
			// Opens AddComment with the orderId and driverNo extras.
			OrderInfo oi = orderInfos.get(position);
			String orderId = oi.getOn();
			String driverNo = oi.getDn();
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, AddComment.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("driverNo", driverNo);
				act.startActivity(intent);
			}
		});
		
		//跳转到订单详情界面
		holder.buttonOrderDetails.setOnClickListener(new View.OnClickListener() {
			OrderInfo oi = orderInfos.get(position);
			String orderId = oi.getOn();
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, OrderDetails.class);
				intent.putExtra("orderId", orderId);
				act.startActivity(intent);
			}
		});
		
		//根据行程状态(状态值:01为已受理,待分派,02为已经分派,待接单,03为已接单,正在前往,04为已呼叫到达,
		//			05为已到达,等待开始,06为已开始,行驶中,07为已结束,等待报单,08为已报单,等待结算,09为已完成,已结算,10为已销单)控制控件的显示
		String status = oi.getSs().trim();
		if(status.equals("01") || status.equals("02")){
			holder.buttonCallDriver.setEnabled(false);
			holder.buttonCallService.setEnabled(true);
			holder.buttonDriverPosition.setEnabled(false);
			holder.buttonAddComment.setEnabled(false);
			holder.buttonOrderDetails.setEnabled(true);
		}else if(status.equals("03") || status.equals("04") || status.equals("05")){
			holder.buttonCallDriver.setEnabled(true);
			holder.buttonCallService.setEnabled(true);
			holder.buttonDriverPosition.setEnabled(true);
			holder.buttonAddComment.setEnabled(false);
			holder.buttonOrderDetails.setEnabled(true);
		}else if(status.equals("06")){
			holder.buttonCallDriver.setEnabled(false);
			holder.buttonCallService.setEnabled(true);
			holder.buttonDriverPosition.setEnabled(false);
			holder.buttonAddComment.setEnabled(false);
			holder.buttonOrderDetails.setEnabled(true);
		}else if(status.equals("07")||status.equals("08")||status.equals("09")){
			holder.buttonCallDriver.setEnabled(false);
			holder.buttonCallService.setEnabled(false);
			holder.buttonDriverPosition.setEnabled(false);
			// For example, me = " 1 " trims to "1" and keeps rating disabled.
			if(oi.getMe() != null && oi.getMe().trim().equals("1")){ //如果已经评价过
				holder.buttonAddComment.setEnabled(false);
			}else{
				holder.buttonAddComment.setEnabled(true);
			}
			holder.buttonOrderDetails.setEnabled(true);
		}else if(status.equals("10")){ //已销单
			holder.buttonCallDriver.setEnabled(false);
			holder.buttonCallService.setEnabled(false);
			holder.buttonDriverPosition.setEnabled(false);
			holder.buttonAddComment.setEnabled(false);
			holder.buttonOrderDetails.setEnabled(true);
		}else if(status.equals("22")){
			holder.buttonCallDriver.setEnabled(false);
			holder.buttonCallService.setEnabled(true);
			holder.buttonDriverPosition.setEnabled(false);
			holder.buttonAddComment.setEnabled(false);
			holder.buttonOrderDetails.setEnabled(true);
		}else{
			holder.buttonCallDriver.setEnabled(false);
			holder.buttonCallService.setEnabled(false);
			holder.buttonDriverPosition.setEnabled(false);
			holder.buttonAddComment.setEnabled(false);
			holder.buttonOrderDetails.setEnabled(true);
		}
		// The text colour is set on every bind in both branches, so a reused row never keeps the
		// previous order's colour. 0xFF6D6660 is an opaque ARGB grey.
		if(holder.buttonCallDriver.isEnabled()){
			holder.buttonCallDriver.setTextColor(Color.WHITE);
		}else{
			holder.buttonCallDriver.setTextColor(0xFF6D6660);	//灰色
		}
		if(holder.buttonCallService.isEnabled()){
			holder.buttonCallService.setTextColor(Color.WHITE);
		}else{
			holder.buttonCallService.setTextColor(0xFF6D6660);	//灰色
		}
		if(holder.buttonDriverPosition.isEnabled()){
			holder.buttonDriverPosition.setTextColor(Color.WHITE);
		}else{
			holder.buttonDriverPosition.setTextColor(0xFF6D6660);	//灰色
		}
		if(holder.buttonAddComment.isEnabled()){
			holder.buttonAddComment.setTextColor(Color.WHITE);
		}else{
			holder.buttonAddComment.setTextColor(0xFF6D6660);	//灰色
		}
		if(holder.buttonOrderDetails.isEnabled()){
			holder.buttonOrderDetails.setTextColor(Color.WHITE);
		}else{
			holder.buttonOrderDetails.setTextColor(0xFF6D6660);	//灰色
		}
		
		// Hands the bound row, new or reused, back to the list.
		return v;
	}
}
