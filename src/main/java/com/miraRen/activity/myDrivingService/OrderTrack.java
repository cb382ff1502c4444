/*
 * Shows an order's track as a web page. The URL arrives in the webUrl intent extra and is loaded
 * into the WebView once, during creation; the back button only finishes the screen.
 */
package com.miraRen.activity.myDrivingService;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.miraRen.R;
import com.miraRen.application.App;

/**
 * 订单轨迹
 */
public class OrderTrack extends Activity {
	private WebView webView = null;
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setContentView(R.layout.ordertrack);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}
}
