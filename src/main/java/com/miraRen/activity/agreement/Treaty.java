/*
 * Displays the agreement page bundled in the app's assets in a web view and registers itself with
 * the application object. The return button just finishes the activity, handing control back to
 * whichever screen started it.
 */
package com.miraRen.activity.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.miraRen.R;
import com.miraRen.application.App;

public class Treaty extends Activity  {
	private Button buttonReturn = null;
	private WebView webView = null;
	private App app = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App)getApplication();
		app.addActivity(this);
		
		setContentView(R.layout.treaty);
		buttonReturn = (Button)findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {								
				finish();
			}
		});
		
		webView = (WebView)findViewById(R.id.treaty);
		webView.loadUrl("file:///android_asset/agreement.html");		                 
	}
	
}
