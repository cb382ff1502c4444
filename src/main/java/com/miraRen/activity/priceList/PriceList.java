/*
 * Shows a price list web page in a WebView, loading the URL from App.getPc() with the client's
 * city appended when it is known. A WebViewClient shows the progress bar and placeholder text
 * while a page loads and hides them when it finishes. A load error only shows a toast, and the
 * refresh button calls load() again.
 */
package com.miraRen.activity.priceList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;

public class PriceList extends BaseActivity {
	private WebView webview = null;
	private ProgressBar pb = null;
	private TextView tv = null;
	private App app = null;
	private Button back = null;

	/**
	 * The URL is rebuilt on every call, so a city found after the first load is used on refresh.
	 * The city is joined with '&t=', which assumes the base URL already has a query string: base
	 * 'x?a=1' and city 'C' give 'x?a=1&t=C'. With no city the base URL loads unchanged.
	 */
	public void load(){
		String pcString = ((App)this.getApplicationContext()).getPc();
		System.out.println("getMyLocationCity:" + SearchDriverNear.myLocationCity);
		if (SearchDriverNear.myLocationCity != null) {
			pcString = pcString + "&t=" + SearchDriverNear.myLocationCity;
		}
		System.out.println("getMyLocationCity url:" + pcString);
		this.webview.loadUrl(pcString);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (App)this.getApplication();
		this.app.addActivity(this);
		this.setContentView(R.layout.pricelist);

		this.back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				PriceList.this.finish();
			}
		});

		Button refresh = (Button) this.findViewById(R.id.update);
		refresh.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				load();
			}
		});
		
		this.webview = (WebView) super.findViewById(R.id.webView);
		this.pb = (ProgressBar) super.findViewById(R.id.pb);
		this.tv = (TextView) super.findViewById(R.id.defaultText);

		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.setWebChromeClient(new WebChromeClient());

		final Activity activity = this;
		this.webview.setWebViewClient(new WebViewClient() {

			// Hides both loading views once the page has finished.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PriceList.this.pb.setVisibility(View.GONE);
				PriceList.this.tv.setVisibility(View.GONE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				PriceList.this.pb.setVisibility(View.VISIBLE);
				PriceList.this.tv.setVisibility(View.VISIBLE);
			}

			// Only a toast is shown; the user retries with the refresh button.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity,
						"网络忙，请点击刷新按钮重试! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});

		// The first load starts only after the WebView client is set, so its start and finish
		// events already update the progress views.
		this.load();
	}
}
