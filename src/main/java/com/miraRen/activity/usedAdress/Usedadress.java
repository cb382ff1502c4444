/*
 * Shows and edits three saved addresses held by App: home, work and a general one. Each row opens
 * a dialog prefilled with the current value. Confirming stores the trimmed text in App and
 * refreshes the matching TextView, so the screen and App stay in step. The activity itself is the
 * click listener for all four buttons.
 */
package com.miraRen.activity.usedAdress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;

/**
 * 常用地址：家庭、公司、常用地址
 */
public class Usedadress extends BaseActivity implements View.OnClickListener {
	private TextView home = null;
	private TextView work = null;
	private TextView used = null;
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setContentView(R.layout.usedadress);
		home = (TextView) findViewById(R.id.home);
		work = (TextView) findViewById(R.id.work);
		used = (TextView) findViewById(R.id.used);
		home.setText(app.getHomeAdd());
		work.setText(app.getWorkAdd());
		used.setText(app.getUsedAdd());
		findViewById(R.id.used_home).setOnClickListener(this);
		findViewById(R.id.used_work).setOnClickListener(this);
		findViewById(R.id.used_usedadress).setOnClickListener(this);
		((Button) findViewById(R.id.usedadress_back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.used_home:
			// The clicked view id is passed along so the dialog knows which address to write back.
			setDialog("家庭地址", app.getHomeAdd(), v.getId());
			break;
		case R.id.used_work:
			setDialog("公司地址", app.getWorkAdd(), v.getId());
			break;
		case R.id.used_usedadress:
			setDialog("常用地址", app.getUsedAdd(), v.getId());
			break;
		case R.id.usedadress_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * old prefills the box, so confirming without edits keeps the value. which is final because
	 * the anonymous listener captures it.
	 */
	private void setDialog(String title, String old, final int which) {
		View view = LayoutInflater.from(this).inflate(R.layout.set_used_adress, null);
		final EditText editText = (EditText) view.findViewById(R.id.dialog_et_used_usedadress);
		editText.setText(old);
		new AlertDialog.Builder(this).setTitle("设置" + title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Trimmed, so "  朝阳区 " is saved as "朝阳区", and an all-blank entry saves an
						// empty string.
						String add = editText.getText().toString().trim();
						if (which == R.id.used_home) {
							app.setHomeAdd(add);
							home.setText(add);
						} else if (which == R.id.used_work) {
							app.setWorkAdd(add);
							work.setText(add);
						} else {
							app.setUsedAdd(add);
							used.setText(add);
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
