/*
 * Gives activities a shared error handler and a spinner helper. Any message sent to errHandler
 * opens the network/GPS error screen and finishes the current activity, whatever the message
 * holds. createProcessDialog builds, shows and returns a cancelable spinner that ignores outside
 * touches, and the caller must dismiss it.
 */
package com.miraRen.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.miraRen.activity.err.NetworkGpsError;

public class BaseActivity extends Activity{
	public Handler handler = null;
	public Handler errHandler = new BaseActivity.ErrHandler(this);
	
	/**
	 * Static nested class, so it holds the activity only through the explicit ba reference.
	 */
	static class ErrHandler extends Handler{
		BaseActivity ba = null;
		public ErrHandler(BaseActivity ba){
			this.ba = ba;
		}
		public void handleMessage(Message msg){
			Intent intent = new Intent(ba, NetworkGpsError.class);				
			ba.startActivity(intent);       
			ba.finish();
		}
	}

	public ProgressDialog createProcessDialog(String msg){
		ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("");
		pd.setMessage(msg);
		pd.setIcon(android.R.drawable.ic_dialog_map);
		pd.setIndeterminate(false);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		return pd;
	}
}
