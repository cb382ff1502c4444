/*
 * Registers a new client from phone number, nickname, form of address, verification code and an
 * optional invite code. Requesting a code starts ThreadGetVerifyCode and registers an SmsContent
 * observer that fills the code field from an incoming text. MsgHandler receives both outcomes:
 * what 0 for the code request, what 1 for registration. A successful request disables the button
 * and starts a 30-second countdown thread that drives updateAuthenticationCodeHandler. Submit
 * validates the fields and starts ThreadRegister.
 */
package com.miraRen.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadGetVerifyCode;
import com.miraRen.thread.ThreadRegister;
import com.miraRen.util.Tools;

import java.util.regex.Pattern;

/**
 * 用户未登陆过，所以打开此页面，需要
 * 					1.填写手机号，昵称，性别，邀请码，2.获取验证码
 * 					点击确定后，将写入本地文件，注册成功提示后，启动Reservation界面
 */
public class Registed extends BaseActivity {
	private EditText mobleNo = null;
	private EditText nickName = null;
	private RadioGroup sex = null;
	private RadioButton maleRadio = null;
	private RadioButton femaleRadio = null;
	private EditText verifyCode = null;
	private Button obtainVerifyCodeButton = null;
	private EditText inviteCode = null;
	private Button backButton = null;		//返回
	private Button submitButton = null;
		
	//验证码发送按钮倒计时刷新
	Handler updateAuthenticationCodeHandler = null;
	private App app = null;
	/**
	 * The one registered SMS observer, kept so it can be unregistered before a replacement is
	 * added and in onDestroy.
	 */
	private SmsContent content = null;
	
	/**
	 * On any change under the SMS provider, copies a five-digit code from the newest unread
	 * message of one fixed sender into verifyText.
	 */
	public class SmsContent extends ContentObserver { 
		private Activity activity = null; 
		private String smsContent = ""; 
		private EditText verifyText = null; 

		int runCount = 0; 
		
		public SmsContent(Activity activity, Handler handler, EditText verifyText)   { 
			super(handler); 
			this.activity = activity;  
			this.verifyText = verifyText; 

			} 
		
		public void onChange(boolean selfChange) { 
			super.onChange(selfChange); 
			
			Log.i("光标", "读取收件箱中指定号码的短信"); 

			// Reads unread inbox messages (read = 0) from the fixed sender, newest first by date;
			// only the first row is used.
			Cursor cursor = this.activity.managedQuery(Uri 
			              .parse("content://sms/inbox"),   new String[] { "_id", "address", "body", "read" },   "address=? and read=?",                                 
			     new String[] { "10690000000000", "0" }, "date desc");          

			if (cursor != null)      {                                                                                  // 如果短信未读 
			cursor.moveToFirst(); 

			if  (cursor.moveToFirst())  {

			Log.i("截取", "短息验证码"); 
			String smsbody = cursor.getString(cursor .getColumnIndex("body")); 
 
			  // 只保留短信中的数字，取前5位作为验证码
			  this.smsContent = Pattern.compile("[^0-9]")   
			              .matcher(smsbody)  
			                              .replaceAll("").trim();  
			  if (this.smsContent.length() < 5) return; // 不足5位数字，不是验证码短信
     
      
			   // For a body like 'Code 12345, valid 5 min' the digits are '123455' and the first
			   // five, '12345', fill the field; any digits that come before the code would be
			   // taken instead.
			   char[] temp = new char[5];
			   this.smsContent.getChars(0, 5, temp, 0);
			   String code = new String(temp); 
			this.verifyText.setText(code);
		   
			final Handler handlerCode = new Handler(); 


			handlerCode.postDelayed(new Runnable()   { 

			   public void run()     { 

			     if (runCount == 1)     { 

			      handlerCode.removeCallbacks(this); 

			      return; 

			}         

			handlerCode.postDelayed(this, 500); 

			runCount++;     } 

			}, 1000);     }     }    } 

			} 
	
	/**
	 * Sends one message per second for 30 seconds: arg1 counts 30 down to 1, with what 0 for 30..2
	 * and what 1 for the last tick. The button therefore shows a countdown and is re-enabled about
	 * 30 seconds after the start.
	 */
	private void startUpdateUpdateAuthenticationCodeThread(){
		Thread t = new Thread(){
			@Override
			public void run() {
				for(int i = 30; i > 0; --i){
					try {
						Thread.sleep(1000);
					} catch(Exception e){
						e.printStackTrace();
					}
					Message msg = Registed.this.updateAuthenticationCodeHandler.obtainMessage();
					msg.arg1 = i;
					if(i > 1){
						msg.what = 0; //0:倒计时进行中。1：倒计时结束
					}else{
						msg.what = 1;
					}
					Registed.this.updateAuthenticationCodeHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	

	/**
	 * Runs background results on the activity's thread, reaching the activity through an explicit
	 * field.
	 */
	static class MsgHandler extends Handler {
		Registed oa = null;
		public MsgHandler(Registed oa){
			this.oa = oa;
		}

		public void handleMessage(Message msg) {			
			if(msg.what == 0) {
				// arg1 0 means no code could be obtained. Any other value counts as sent and
				// starts the countdown.
				if(msg.arg1 == 0){
					Toast.makeText(this.oa, "获取验证码失败!", Toast.LENGTH_LONG).show();
				} else { //验证码发送成功!
					this.oa.obtainVerifyCodeButton.setEnabled(false);
					this.oa.obtainVerifyCodeButton.setText("获取验证码");
					this.oa.startUpdateUpdateAuthenticationCodeThread();
					Toast.makeText(this.oa, "验证码短信已发送!", Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 1) {
				// arg1 1 is success: the trimmed phone is saved, then Reservation opens and this
				// screen closes. arg1 2 means the number is already registered with another member
				// app, and the user stays here. Any other value is a plain failure.
				if(msg.arg1 == 1){
					//写入到本地
					Tools.writeClientPhoneToLocal(this.oa, oa.mobleNo.getText().toString().trim());
					
					//启动预约界面
					Toast.makeText(this.oa, "注册成功!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(this.oa, Reservation.class);
					this.oa.startActivity(intent);
					this.oa.finish();
				} else if(msg.arg1 == 2) {
					Toast.makeText(this.oa, "您的号码已注册其他成员APP，请继续使用吧!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.oa, "注册失败!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		// Unregisters the SMS observer so it stops calling into this activity once it is
		// destroyed.
		if (this.content != null) this.getContentResolver().unregisterContentObserver(this.content);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (App)this.getApplication();
		this.app.addActivity(this);
		this.setContentView(R.layout.tregisted);
		this.handler = new MsgHandler(this);
		
		//get the resource id.
		this.maleRadio = (RadioButton)this.findViewById(R.id.register__radiobutton_sex_male);
		this.femaleRadio = (RadioButton)this.findViewById(R.id.register__radiobutton_sex_female);
		this.mobleNo = (EditText)this.findViewById(R.id.orderonline_notregisted_moblenum_id);
		this.nickName = (EditText)this.findViewById(R.id.orderonline_notregisted_nickname_id);
		this.sex = (RadioGroup)this.findViewById(R.id.register__radiogroup_sex);
		this.verifyCode = (EditText)this.findViewById(R.id.orderonline_notregisted_verifytext_id);
		this.obtainVerifyCodeButton = (Button)this.findViewById(R.id.orderonline_notregisted_verifytext_button_id);
		this.inviteCode = (EditText)this.findViewById(R.id.orderonline_notregisted_invitcode_id);
		this.backButton = (Button)this.findViewById(R.id.orderonline_notregisted__button_back);
		this.backButton.setOnClickListener(new View.OnClickListener(){
			@Override	public void onClick(View v) {	Registed.this.finish();	}
		});
		
		this.submitButton = (Button)this.findViewById(R.id.orderonline_notregisted__button_submit);
		
		//发送验证码按钮
		this.obtainVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			String mobile = Registed.this.mobleNo.getText().toString().trim();
			// The trimmed number must be exactly 11 characters; whether they are digits is not
			// checked.
			if(mobile == null || mobile.equals("") || mobile.length() != 11){
				Registed.this.mobleNo.requestFocus();
				Toast.makeText(Registed.this,"请输入正确的手机号码!", Toast.LENGTH_LONG).show();
				 return ;
				}
			//开启一个子线程，访问后台验证，获取验证码
				new ThreadGetVerifyCode(Registed.this, mobile).start();
				//注册短信变化监听     
				Log.i("截取短信", "jieshoudiduanx");       
				if (Registed.this.content != null) Registed.this.getContentResolver().unregisterContentObserver(Registed.this.content);
				Registed.this.content = new SmsContent(Registed.this, new Handler(),verifyCode);
				Registed.this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content); }  
				});      
		
		// Created on the main thread, so it can update the button even though the countdown thread
		// sends the messages.
		this.updateAuthenticationCodeHandler = new Handler() {
			 public void handleMessage(Message msg) {
			  if (msg.what == 0) {
			  	Registed.this.obtainVerifyCodeButton.setEnabled(false);
			    Registed.this.obtainVerifyCodeButton.setText("倒计时(" + msg.arg1 + ")");
			  } else if (msg.what == 1) {
			    Registed.this.obtainVerifyCodeButton.setEnabled(true);
			    Registed.this.obtainVerifyCodeButton.setText("获取验证码");
			  }
			  }
			  };
		
		
		// Fields are checked in the order number, nickname, code, form of address, stopping at the
		// first missing one. The invite code is optional and is passed as typed.
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//check the moble no.
				String mbNo = Registed.this.mobleNo.getText().toString();
				// Here the number is only checked for emptiness, without trimming or the
				// 11-character rule used when requesting a code.
				if(mbNo == null || mbNo.equals("")){
					Toast.makeText(Registed.this,"请输入您的手机号码!", Toast.LENGTH_LONG).show();
					 return ;
					}
				//check the nickName
				String nkNo = Registed.this.nickName.getText().toString();
				if(nkNo == null || nkNo.equals("")){
					Toast.makeText(Registed.this,"请输入您的昵称!", Toast.LENGTH_LONG).show();
					 return ;
				}
				//check the verifyCode
				String vfCode = Registed.this.verifyCode.getText().toString();
				if(vfCode == null || vfCode.equals("")){
					Toast.makeText(Registed.this,"请输入验证码!", Toast.LENGTH_LONG).show();
					return ;
				}
				//check the sex
				String xb = null;
				// The form of address sent is the checked radio button's label text; if neither is
				// checked, submission is refused.
				if(Registed.this.maleRadio.isChecked()){
					xb = Registed.this.maleRadio.getText().toString();
				}else if(Registed.this.femaleRadio.isChecked()){
					xb = Registed.this.femaleRadio.getText().toString();
				}else{
					Registed.this.sex.requestFocus();
					Toast.makeText(Registed.this,"请选择您的称呼!", Toast.LENGTH_LONG).show();
					return ;
				}
				
				//get the data from view.
				String icCode = Registed.this.inviteCode.getText().toString();
				
				//start a thread to hit the backend server.
				new ThreadRegister(Registed.this, mbNo, nkNo, xb, vfCode, icCode).start();
			}
		});
	}
}
