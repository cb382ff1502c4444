/*
 * Shows the agreement screen, whose checkbox starts checked and is registered with the application
 * object. Pressing OK while the box is checked calls Tools.writeClientNotNew, shows a loading
 * spinner, starts the main activity and finishes this one. Tapping the agreement text opens the
 * full agreement with request code 1.
 */
package com.miraRen.activity.agreement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.application.App;
import com.miraRen.util.Tools;

public class Agreement extends BaseActivity  {
	private Button buttonOK = null;
	private TextView textView = null;
	private CheckBox checkBox = null;
	ProgressDialog processDialog = null;
	private App app = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App)getApplication();
		app.addActivity(this);
		setContentView(R.layout.agreement);
		
		buttonOK = (Button)this.findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// An unchecked box stops here with a toast, so nothing is written and no screen
				// change happens.
				if (!checkBox.isChecked()) {
					Toast.makeText(Agreement.this, "同意相关协议才能使用！", Toast.LENGTH_LONG).show();
					return;
				}
				
				Tools.writeClientNotNew(Agreement.this);
				
				processDialog = new ProgressDialog(Agreement.this);
				processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				processDialog.setTitle("");
				processDialog.setMessage("正在加载...");
				processDialog.setIcon(android.R.drawable.ic_dialog_map);
				processDialog.setIndeterminate(false);
				processDialog.setCancelable(true);
				processDialog.setCanceledOnTouchOutside(false);
				processDialog.show();

				Intent intent = new Intent(Agreement.this, MainActivity.class);
				// startActivity returns without waiting for the new screen, so the spinner is
				// dismissed almost as soon as it is shown.
				startActivity(intent);
				
				processDialog.dismiss();
				finish();	
			}
		});
		
		textView = (TextView)this.findViewById(R.id.guide_agreement_id);
		textView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Agreement.this, Treaty.class);
				Agreement.this.startActivityForResult(intent, 1);
			}
		});
		
		checkBox = (CheckBox)this.findViewById(R.id.check);
		// Starts checked, so OK works without the user touching the box.
		checkBox.setChecked(true);
	}
	
}
