/*
 * Shows invitation options. For a user with a saved id, it also shows the invite code and binding
 * count held by the App instance. Only the message button acts: it opens an SMS composer prefilled
 * with the App's getS1 text plus a fixed phrase asking people to forward it. The Sina Weibo, QQ
 * Weibo and WeChat handlers are empty. onResume rewrites both labels from App each time the screen
 * is shown.
 */
package com.miraRen.activity.inviteFriends;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;

public class InviteFriends extends BaseActivity{

	private Button buttonMessageInvite = null;
	private Button buttonSinaWeiboInvite = null;
	private Button buttonQQWeiboInvite = null;
	private Button buttonWeChatInvite = null;
	private TextView textviewInviteCode = null;
	private TextView textviewClientsTobeBind = null;
	
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setContentView(R.layout.invitefriends);
		buttonMessageInvite = (Button) findViewById(R.id.messageInvite);
		buttonMessageInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s1 = null;
				// A null getS1 becomes an empty string, so the message never begins with the word
				// null.
				if(app.getS1() == null ) s1 = "";
				else s1 = app.getS1();
				String nr = s1 + "，大家大力转发吧！";

				// An smsto: address with no number leaves the recipient to the user, and the
				// sms_body extra carries the prefilled text.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent();
				it.setAction(Intent.ACTION_SENDTO);
				it.putExtra("sms_body", nr);
				it.setType("vnd.android-dir/mms-sms");
				it.setData(uri);
				startActivity(it);
			}
		});
		buttonSinaWeiboInvite = (Button) findViewById(R.id.sinaWeiboInvite);
		buttonSinaWeiboInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		buttonQQWeiboInvite = (Button) findViewById(R.id.qqWeiboInvite);
		buttonQQWeiboInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		buttonWeChatInvite = (Button) findViewById(R.id.wechatInvite);
		buttonWeChatInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		textviewInviteCode = (TextView)findViewById(R.id.inviteCode);
		textviewClientsTobeBind = (TextView)findViewById(R.id.clientsTobeBind);
		// Without a saved user id, both labels are hidden. INVISIBLE still reserves their space in
		// the layout.
		if(app.getSavedUserId() == null){
			textviewInviteCode.setVisibility(View.INVISIBLE);
			textviewClientsTobeBind.setVisibility(View.INVISIBLE);
		}else{
			textviewInviteCode.setText("邀请码:"+app.getSn());
			textviewClientsTobeBind.setText("绑定数:"+app.getFc());
		}
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate. So these labels are set on first display and
		// refreshed whenever the screen returns, picking up any new values in App.
		textviewInviteCode.setText("邀请码:"+app.getSn());
		textviewClientsTobeBind.setText("绑定数:"+app.getFc());
		super.onResume();
	}
}
