/*
 * Shows a help page in a WebView, loading the address supplied by the App instance's getHe. A back
 * button finishes the activity. The activity registers with App before setting its layout.
 */
package com.miraRen.activity.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.miraRen.R;
import com.miraRen.application.App;

public class HelpActivity extends Activity{
	
	private Button buttonBack = null;
	private WebView webview = null;
	
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getApplication();
		app.addActivity(this);
		
		setContentView(R.layout.help);
		buttonBack = (Button) findViewById(R.id.help__button_back);
		buttonBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing hands control back to whichever activity started the help screen.
				HelpActivity.this.finish();
			}
		});
		webview = (WebView) super.findViewById(R.id.help__webview);
		webview.loadUrl(app.getHe());
	}
}
