package com.miraRen.activity.myDrivingService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadGetOrderInfos;

/**
 * Lists the user's orders from the shared list held by App. Every load empties that list and
 * starts a ThreadGetOrderInfos. MsgHandler then closes the progress dialog and tells the adapter
 * to redraw. onResume first shows a timeout notice if App has flagged one, then reloads unless a
 * load is still running.
 */
public class MyDrivingService extends BaseActivity {

	private ListView listView = null;
	private Button buttonRefresh = null;
	private OrderInfoListAdapter adapter = null;

	/**
	 * Public, and cancelled by MsgHandler after every load.
	 */
	public ProgressDialog processDialog = null;

	private App app = null;
	private ThreadGetOrderInfos thread = null;

	public void loadMore() {
		// Kept in a field so onResume can tell whether a load is still alive.
		thread = new ThreadGetOrderInfos(this);
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.mydrivingservice);
		handler = new MsgHandler(this);

		buttonRefresh = (Button) findViewById(R.id.btn_refresh);// 刷新
		buttonRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				app.getOrderInfos().clear();
				MyDrivingService.this.processDialog = createProcessDialog("正在加载订单...");
				loadMore();
			}
		});

		this.listView = (ListView) findViewById(R.id.listView);
		OrderInfoListViewFactory factory = new OrderInfoListViewFactory();
		listView = factory.createMyListView(this, listView);
		adapter = new OrderInfoListAdapter(this);
		listView.setAdapter(adapter);
		// onResume runs right after onCreate, and the alive check there stops this first load from
		// being restarted immediately.
		this.processDialog = createProcessDialog("正在加载订单...");
		app.getOrderInfos().clear();
		loadMore();
	}

	@Override
	protected void onResume() {

		if (app.isSearchTimeOut()) {
			timeOut();
			// The flag is reset straight away, so the notice appears once per timeout.
			app.setSearchTimeOut(false);
		}
		// A reload started from here opens no new dialog, so the handler cancels whichever dialog
		// was created last.
		if (thread == null || !thread.isAlive()) { // onCreate 的加载未完时不再清空重载
			app.getOrderInfos().clear();
			loadMore();
		}
		super.onResume();
	}

	public void timeOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("抱歉！您下手慢了哦，我们将为您自动匹配代驾员！");
		builder.setCancelable(false);
		builder.setPositiveButton("知道了",
				new android.content.DialogInterface.OnClickListener() {
					// The button only closes the notice; with setCancelable(false) it is the only
					// way to dismiss it.
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).create().show();
	}

	static class MsgHandler extends Handler {
		MyDrivingService ms = null;

		public MsgHandler(MyDrivingService ms) {
			this.ms = ms;
		}

		public void handleMessage(Message msg) {
			ms.processDialog.cancel();
			ms.adapter.notifyDataSetChanged();
		}
	}
}
