/*
 * Error screen offering three ways out: a retry that returns to MainActivity once the network is
 * up, a confirmed call to a fixed service number, and a shortcut to the system settings. The back
 * key does not close the screen; it asks whether to quit the whole app.
 */
package com.miraRen.activity.err;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.application.App;
import com.miraRen.util.Tools;

public class NetworkGpsError extends BaseActivity 
{
	
	private Button buttonPhone = null;
	private Button buttonSetupNetwork = null;
	//把检测网络和定位放在一个按钮
	private Button buttonre = null; 
	
	/**
	 * The same value is shown on the phone button and used in the tel: URI, so the label always
	 * matches the number dialled.
	 */
	private String phoneNumber = "4001234567";
	
	//获取当前程序
	private App app = null;
	

	
	
	/**
	 * Uses ACTION_CALL, so the call starts without the dialer. It is reached only through the
	 * confirm dialog's positive button.
	 */
	private void onButtonClicked_Phone()
	{	
		Uri uri = Uri.parse("tel:" + phoneNumber);

		Intent callIntent = new Intent();  

		callIntent.setAction(Intent.ACTION_CALL);  

		callIntent.setData(uri); 

		startActivity(callIntent);
	}

	private void onButtonClicked_SetupNetwork()
	{
		// On API levels above 10, the general settings screen opens. Older versions open the
		// wireless settings activity by its explicit component name.
		if (Build.VERSION.SDK_INT > 10) 
		{
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		}
		else
		{
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.android.settings", 
					"com.android.settings.WirelessSettings"));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		}
	}
	

	 public boolean dispatchKeyEvent(KeyEvent event) {  
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK   
	            && event.getAction() == KeyEvent.ACTION_DOWN) {    
	        // Checking for a repeat count of zero keeps a held back key from opening a stack of
	        // dialogs.
	        if (event.getRepeatCount() == 0)   
	        {  
	            AlertDialog dialog = new AlertDialog.Builder(this).create();  
	            dialog.setTitle("提示:");  
	            dialog.setMessage("您确定要退出程序吗?");  
	            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"返回程序",  
	                new DialogInterface.OnClickListener()   
	                {  
	                     public void onClick(DialogInterface dialog, int which)   
	                     {  
	                    	 
	                     }  
	                });  
	              
	            dialog.setButton(DialogInterface.BUTTON_POSITIVE,"退出程序",  
	                new DialogInterface.OnClickListener()   
	                {  
	                     public void onClick(DialogInterface dialog, int which)   
	                     {  
	                    	//关闭所有页面
	                    	app.moveActivity();
	                     }  
	                });  
	            dialog.show();  
	        }  
	        // Consumes every back-key down event, including repeats, so the default back handling
	        // never receives the press.
	        return true; // 由对话框决定是否退出  
	    }  
	  
	    return super.dispatchKeyEvent(event);  
	}  
	

	
	 public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		app = (App)getApplication();	//获取当前应用程序对象
		
		//将当前页添加至当前应用
		
		app.addActivity(this);
		
		setContentView(R.layout.networkgpserror);
		
		// Shows only a hint on entry. The screen still builds normally without a network.
		if(!Tools.isNetworkAvailable(this))
		{
		Toast.makeText(NetworkGpsError.this, "请连接网络后重新定位",
				Toast.LENGTH_LONG).show();
		}
		
		buttonre = (Button)this.findViewById(R.id.networkgpserror__button_re);
		buttonre.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				// Retry only moves on when Tools reports a network. Otherwise it shows the hint
				// again and stays here.
				if(!Tools.isNetworkAvailable(NetworkGpsError.this))
				{
				Toast.makeText(NetworkGpsError.this, "请连接网络后重试",
						Toast.LENGTH_LONG).show();
				}
				
				else 
				{
					Intent intent=new Intent(NetworkGpsError.this,MainActivity.class);
					NetworkGpsError.this.startActivity(intent);
					// Finishes this screen after starting MainActivity, so back from MainActivity
					// does not return to the error page.
					NetworkGpsError.this.finish();
				}
				
				
				
			}
			
		});
		buttonPhone = (Button)this.findViewById(R.id.networkgpserror__button_phone);
		buttonPhone.setText(phoneNumber);
		buttonPhone.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				((new AlertDialog.Builder(NetworkGpsError.this)).setTitle("温馨提示：")
						.setMessage("您确定要拨打:" + phoneNumber + "吗?").setPositiveButton("确定", 
							new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								onButtonClicked_Phone();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
							}
						})
						
						.create()).show();
			}
			
		});
		buttonSetupNetwork = (Button)this.findViewById(R.id.networkgpserror__button_setupnetwork);
		buttonSetupNetwork.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				onButtonClicked_SetupNetwork();
			}
			
		});
	}
	
	
	
	
}
