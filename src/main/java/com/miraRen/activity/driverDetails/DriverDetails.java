/*
 * Shows one driver's details and lets the user call or order that driver. onCreate reads the
 * Driver held by App, fills the views, sets the order button and starts a thread that loads the
 * driver's comments. The order click and the comment load run on worker threads, and MsgHandler
 * reacts to their result codes on the UI thread. updateOrderButton depends on status and
 * buttonOrderOnline, so it may only run once onCreate has set both. onActivityResult receives a
 * confirmation result and then dials or calls the driver.
 */
package com.miraRen.activity.driverDetails;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.kindlyReminder.KindlyReminder;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriver.SearchDriver;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.thread.ThreadGetComments;
import com.miraRen.thread.ThreadSendCallRecord;
import com.miraRen.thread.ThreadSendOrderOnlineRegisted;

public class DriverDetails extends BaseActivity
{
	ProgressDialog processDialog = null;
	ListView listView = null;
	CommentListAdapter adapter = null;
	String driverNo = null;
	String driverName = null;
	View popView = null;
	
	String driverTel=null;

	/* 叫代驾 */
	Button buttonOrderOnline = null;
	/* 获取当前程序 */
	private App app = null;
	
	private String status = null;  

	/* 根据可下单司机数和司机状态更新叫代驾按钮 */
	public void updateOrderButton()
	{
		if (app.getDriversForOrder() > 1)
		{
			buttonOrderOnline.setVisibility(View.INVISIBLE);
		} else
		{
			if (status.trim().equals("忙碌中"))
			{
				buttonOrderOnline.setVisibility(View.INVISIBLE);

			} else
			{
				buttonOrderOnline.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes the activity in its constructor and maps what codes 0, 1 and 2 to order failed, order
	 * placed and comments loaded.
	 */
	static class MsgHandler extends Handler
	{
		DriverDetails driverDetails = null;

		public MsgHandler(DriverDetails driverDetails)
		{
			this.driverDetails = driverDetails;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0: // 下单失败
				Toast.makeText(driverDetails, "下单失败!", Toast.LENGTH_LONG)
						.show();
				break;
			case 1: // 下单成功
				// Clears the static order-time flag on SearchDriver before leaving, so that flag
				// does not carry over to later searches.
				SearchDriver.forOrderTime = false;

				Toast.makeText(driverDetails, "下单成功!", Toast.LENGTH_LONG)
						.show();

				driverDetails.toMain();

				break;
			case 2: // 获取评论
				// Only safe after searchComments has assigned processDialog, because this case
				// cancels that dialog.
				driverDetails.processDialog.cancel();
				driverDetails.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	}
	
	
    /**
     * Handles result code 3 when the result extra is "yes", and result code 4. Any other code is
     * ignored. Both handled branches first open KindlyReminder.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {    	
    	if(resultCode==3)
    	{
    		String result=data.getStringExtra("result");
    		
    		if(result.equals("yes"))
    		{
				startActivity(new Intent(DriverDetails.this,KindlyReminder.class)); // 显示温馨提示
				Uri uri=Uri.parse("tel:"+driverTel);  
				Intent callIntent=new Intent();   
				// With no number or a blank number, the dialer is only opened and no call record
				// is sent. With a real number, the call is placed directly and reported to the
				// server.
				if((driverTel==null)||(driverTel.trim().equals("")))
				{
					callIntent.setAction(Intent.ACTION_DIAL);  
				}else
				{
					callIntent.setAction(Intent.ACTION_CALL);
					
					new ThreadSendCallRecord(this,"M2D",driverTel,driverNo).start();//发送给服务器打电话信息
				}

				callIntent.setData(uri);   
				startActivity(callIntent);	
    		}
    	}else if(resultCode==4)
    	{
    		startActivity(new Intent(DriverDetails.this,KindlyReminder.class)); // 显示温馨提示
    	}
   	 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		app = (App) getApplication(); // 获取当前应用程序对象

		/* 将当前页添加至当前应用 */
		app.addActivity(this);
		// 绑定layout
		setContentView(R.layout.driverdetails);

		/* 创建Handler */
		handler = new MsgHandler(this);

		/* 获取用户通过查询列表选择的司机对象 */
		Driver driver = app.getDriver();

		/* 从当前司机对象中获取司机信息 */

		driverName = driver.getNa(); // 司机姓名

		status = driver.getSs(); // 司机状态

		String xj = driver.getXj(); // 司机星级

		driverNo = driver.getDn(); // 司机工号

		String dc = driver.getDc(); // 司机代驾次数

		String ag = driver.getAg(); // 司机驾龄

		driver.getJg(); // 司机籍贯

		driver.getLn();

		String distance = driver.getKm(); // 距离

		driver.getGs(); // 司机归属地

		String yh = driver.getYh(); // 预计到达时间

		driver.getIm(); // 司机照片

		driverTel = driver.getPn(); // 司机电话

		String jn = driver.getJn(); // 司机驾证号

		String um = driver.getUm(); // 司机所属公司
		
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// 叫代驾按钮
		buttonOrderOnline = (Button) findViewById(R.id.orderOnline);
		buttonOrderOnline.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 开始下单,通过线程类发送信息去服务器
				String startAdress = Reservation.startAdress.getText()
						.toString();
				String endAdress = Reservation.endAdress.getText().toString();
				String time = Reservation.time.getText().toString();
				String userId = app.getSavedUserId();
				String userName = app.getNk(); // 用户昵称
				String orderNo = app.getOn();
				
				/**
				 * 线程对象构造函数参数依次为:(1)上下文; (2)userId; (3)startAdress; (4)空串;
				 * (5)endAdress; (6)time; (7)userName;(8)driverNo: 指定司机号
				 * (9)flag: 表示该信息为客户呼叫; (10)orderNo; (11)空串
				 */
				new ThreadSendOrderOnlineRegisted(DriverDetails.this, userId,
						startAdress, "", endAdress, time, userName,
						driverNo, 1, orderNo, "").start(); // 启动线程
			}
		});

		/* 设置司机头像,如果有远程传输过来的图片对象则使用它, 否则设置为本地默认头像 */
		ImageView img_view = (ImageView) findViewById(R.id.img);

		img_view.setImageBitmap(driver.getBitmap());

		if (driver.getBitmap() != null)
		{
			img_view.setImageBitmap(driver.getBitmap());
		} else
		{
			img_view.setImageDrawable(this.getResources().getDrawable(
					R.drawable.driverimage));
		}

		/**
		 * 设置星级
		 */
		ImageView starlevel_image = (ImageView) findViewById(R.id.starlevel);

		// Only "0" to "5" after trimming choose an image. Any other value keeps whatever the
		// layout sets.
		if (xj.trim().equals("0"))
		{
			starlevel_image.setImageResource(R.drawable.starlevel_0);
			
		}else
		if (xj.trim().equals("1"))
		{
			starlevel_image.setImageResource(R.drawable.starlevel_1);
			
		} else if (xj.trim().equals("2"))
		{
			starlevel_image.setImageResource(R.drawable.starlevel_2);
			
		} else if (xj.trim().equals("3"))
		{
			starlevel_image.setImageResource(R.drawable.starlevel_3);
			
		} else if (xj.trim().equals("4"))
		{
			starlevel_image.setImageResource(R.drawable.starlevel_4);
			
		} else if (xj.trim().equals("5"))
		{
			starlevel_image.setImageResource(R.drawable.starlevel_5);
			
		}

		/**
		 * 设置司机姓名
		 */
		TextView driverName_view = (TextView) findViewById(R.id.driverName);
		driverName_view.setTypeface(Typeface.DEFAULT_BOLD);
		driverName_view.setText(driverName);
		/**
		 * 设置忙碌状态
		 */
		TextView status_view = (TextView) findViewById(R.id.status);
		status_view.setText(status);
		// Busy drivers get red text and a hidden button. updateOrderButton below re-checks the
		// button with the driver count as well.
		if (status.trim().equals("忙碌中"))
		{
			status_view.setTextColor(Color.RED);
			buttonOrderOnline.setVisibility(View.INVISIBLE);
		} else
		{
			status_view.setTextColor(Color.rgb(60, 179, 113));
		}
		

		/**
		 * 设置驾证号
		 */
		TextView jiazheng_view = (TextView) findViewById(R.id.jiazheng);
		jiazheng_view.setText("驾证:" + jn);
		/**
		 * 设置代驾次数
		 */
		TextView daijiacishu_view = (TextView) findViewById(R.id.daijiacishu);
		daijiacishu_view.setText("代驾次数:" + dc + " 次");
		/**
		 * 设置驾龄
		 */
		TextView jialing_view = (TextView) findViewById(R.id.jialing);
		jialing_view.setText("驾龄:" + ag + " 年");
		/**
		 * 设置司机所属公司
		 */
		TextView suoshugongsi_view = (TextView) findViewById(R.id.suoshugongsi);
		suoshugongsi_view.setText("司机所属公司:" + um);
		/**
		 * 设置距离
		 */
		TextView juli_view = (TextView) findViewById(R.id.juli);
		juli_view.setText("距离:" + distance + " 公里");
		/**
		 * 设置预计到达时间
		 */
		TextView yujidaoda_view = (TextView) findViewById(R.id.yujidaoda);
		yujidaoda_view.setText("预计到达:" + yh + " 分钟之后");
		/**
		* 输出调试
		*
		*/
		System.out.println("driverdetails:" + status + " xj:" + xj + " dn:"
		+ driverNo);

		listView = (ListView) DriverDetails.this
				.findViewById(R.id.comments);

		listView = new CommentListViewFactory().createMyListView(
				this, listView);
		adapter = new CommentListAdapter(this);

		listView.setAdapter(adapter);
		updateOrderButton(); // 更新onLine Button的值
		// Empties the comment list shared through App before the fetch, so comments from a
		// previously viewed driver do not remain.
		app.getComments().clear();
		searchComments(null);
	}

	/**
	 * The View argument is not used, and onCreate passes null. The dialog stored here is cancelled
	 * when message 2 arrives.
	 */
	public void searchComments(View view)
	{
		this.processDialog = createProcessDialog("正在加载评论...");

		// 开始获取该司机评论，启动线程
		new ThreadGetComments(this, driverNo).start();

	}

	public void toMain()
	{

		Intent intent = new Intent(this, MainActivity.class);
		// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the top and closes the
		// activities above it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 标识
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 标识
		intent.putExtra("turnTo", "myDrivingService"); // 告诉Main
														// Activity跳转到谁那去了
		app.setRefreshMap(true);

		startActivity(intent);

	}

}
