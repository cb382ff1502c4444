/*
 * Collects a coupon code, phone number, nickname, salutation, SMS verification code and optional
 * coupon password from a user whose phone is not registered, then starts ThreadSendCoupon with
 * them. Requesting a code starts ThreadGetVerifyCode. MsgHandler, stored in the inherited handler
 * field, reads what 0 as the outcome of the code request and what 1 as the outcome of the
 * submission, each keyed by arg1. A successful code request starts a 30-second background
 * countdown whose per-second messages go to updateAuthenticationCodeHandler. processDialog is
 * created just before submission and cancelled when a what 1 message arrives.
 */
package com.miraRen.activity.searchDriver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadGetVerifyCode;
import com.miraRen.thread.ThreadSendCoupon;

/**
 * 使用优惠卷(未注册手机号码用户)
 */
public class UseCouponNotRegisted extends BaseActivity {
	private Button buttonBack = null;				// 取消按钮
	private Button buttonSubmit = null;				// 提交按钮
	private EditText couponCode = null;				// 优惠券号码
	private EditText clientPhone = null;			// 手机号码
	private EditText nickName = null;				// 昵称
	private EditText verifyCode = null;				// 验证码
	private EditText couponPassword = null;			// 优惠券密码
	private TextView couponTitle = null;			// 优惠券标题									
	private TextView couponContent = null;			// 优惠券内容

	/**
	 * Disabled while the countdown runs, and its label is rewritten by
	 * updateAuthenticationCodeHandler each second.
	 */
	private Button buttonVerifyCode = null;			// 获取验证码按钮( 后改为 倒计时(xxx) 显示!)
	private RadioGroup sexGroup = null;				// 性别(radio组)
	private RadioButton sexMale = null;				// 性别(男)
	private RadioButton sexFemale = null;			// 性别(女)
		
	/**
	 * Created in onCreate, so it handles messages on the main thread. It receives what 0 with arg1
	 * as the seconds left, or what 1 when the countdown has finished.
	 */
	Handler updateAuthenticationCodeHandler = null;	// 设置验证码等待时间Handler
	
	private ProgressDialog processDialog = null;	// 处理对话框
	private App app = null;

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getApplication();
		app.addActivity(this);
				
		setContentView(R.layout.usecoupon_notregisted);
        // Installed before any click listener is wired, so it is in place before either worker
        // thread can be started from a button.
        handler = new MsgHandler(this);

		buttonBack = (Button) this.findViewById(R.id.back);
		buttonBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		buttonSubmit = (Button) this.findViewById(R.id.submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				onButtonClicked_Submit();
			}
		});

		couponCode = (EditText) this.findViewById(R.id.couponCode);
		clientPhone =(EditText) this.findViewById(R.id.clientPhone);
		nickName = (EditText) this.findViewById(R.id.nickName);
		sexGroup = (RadioGroup) this.findViewById(R.id.sexGroup);
		sexMale = (RadioButton) this.findViewById(R.id.sexMale);
		sexFemale = (RadioButton) this.findViewById(R.id.sexFemale);
		verifyCode = (EditText) this.findViewById(R.id.verifyCode);
		buttonVerifyCode = (Button) this.findViewById(R.id.buttonVerifyCode);
		buttonVerifyCode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Trimmed, so a phone number made only of spaces counts as empty and no request is
				// started.
				String phone = clientPhone.getText().toString().trim();
				if(null == phone || phone.equals("")){
					clientPhone.requestFocus();
					Toast.makeText(UseCouponNotRegisted.this, "请输入手机号码!", Toast.LENGTH_LONG).show();
					return ;
				}
				new ThreadGetVerifyCode(UseCouponNotRegisted.this, phone).start();
			}
		});

		updateAuthenticationCodeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 此处可以更新UI
				if(msg.what == 0){
					buttonVerifyCode.setEnabled(false);
					buttonVerifyCode.setText("倒计时("+msg.arg1+")");
				} else if(msg.what == 1){
					buttonVerifyCode.setEnabled(true);
					buttonVerifyCode.setText("获取验证码");
				}
			}
		};
		
		couponPassword = (EditText) this.findViewById(R.id.couponPassword);
		
		// Chains downward focus in the order coupon code, phone, nickname, verification code,
		// coupon password.
		couponCode.setNextFocusDownId(R.id.clientPhone);
		clientPhone.setNextFocusDownId(R.id.nickName);
		nickName.setNextFocusDownId(R.id.verifyCode);
		verifyCode.setNextFocusDownId(R.id.couponPassword);
		
		
		couponTitle = (TextView) this.findViewById(R.id.couponTitle);
		couponContent = (TextView) this.findViewById(R.id.couponContent);
		
		couponTitle.setText(" 优惠券使用说明:");
		// cn from App is inserted into the usage notes that are shown under the title.
		String cn = app.getCn();
		StringBuffer sb = new StringBuffer();
		sb.append("");
		sb.append("    1.您可以通过 "+cn+"发放的优惠券或者短信获取优惠券号码;\n");
		sb.append("    2.一个新手机号只能用一次优惠券;\n");
		sb.append("    3.充值成功后,只要通过app呼叫司机使用"+cn+",该优惠券可立即生效;\n ");
		sb.append("    4.优惠券使用的最终解释权归 "+cn+" 所有,如有疑问请在更多里拨打我们的热线服务号码4000000000 。");
		couponContent.setText(sb);
	}
	
	static class MsgHandler extends Handler {
		UseCouponNotRegisted uc = null;
		
		public MsgHandler(UseCouponNotRegisted activity){
			uc = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// what 0 is the outcome of the verification-code request: arg1 1 means the SMS was
			// sent, and any other value is reported as a failure.
			if(msg.what==0) {
				if(msg.arg1 != 1){
					Toast.makeText(uc, "获取验证码失败!", Toast.LENGTH_LONG).show();
				} else {
					uc.buttonVerifyCode.setEnabled(false);
					uc.buttonVerifyCode.setText("获取验证码");
					// Starts the 30-second countdown, which keeps the button disabled until it
					// ends.
					uc.startUpdateUpdateAuthenticationCodeThread(); // 验证等待时间
					Toast.makeText(uc, "验证码短信已发送!", Toast.LENGTH_LONG).show();
				}
			} else if(msg.what==1) {
				// what 1 is the outcome of the submission, so the dialog from
				// onButtonClicked_Submit is dismissed first. arg1 1 succeeds and closes the
				// screen, 2 means an invalid coupon, 3 means already used, 4 means a wrong SMS
				// code, and anything else is an unknown failure.
				uc.processDialog.cancel();
				
				if(msg.arg1 == 2){
					Toast.makeText(uc, "操作失败:优惠券无效！", Toast.LENGTH_SHORT).show();
				} else if(msg.arg1 == 3){
					Toast.makeText(uc, "操作失败:优惠券仅限使用一次！", Toast.LENGTH_SHORT).show();
				} else if(msg.arg1 == 4){
					Toast.makeText(uc, "操作失败:短信验证码不正确！", Toast.LENGTH_SHORT).show();
				} else if(msg.arg1 == 1){
					Toast.makeText(uc, "使用优惠券成功!", Toast.LENGTH_SHORT).show();
					uc.finish();
				} else {
					Toast.makeText(uc, "操作失败:未知原因", Toast.LENGTH_SHORT).show();
				}
			} 
		}
	};

	/**
	 * 提交操作
	 */
	private void onButtonClicked_Submit(){
		// Fields are checked top to bottom. The first empty one gets focus and a toast, and
		// nothing is sent. Code, phone and nickname are trimmed only for the emptiness test and
		// are sent as typed.
		String code = couponCode.getText().toString();
		if(null == code || code.trim().equals("")){
			couponCode.requestFocus();
			Toast.makeText(this, "优惠券号码不能为空!", Toast.LENGTH_LONG).show();
			return ;
		}
		String cPhone = clientPhone.getText().toString();
		if(null == cPhone || cPhone.trim().equals("")){
			clientPhone.requestFocus();
			Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_LONG).show();
			return ;
		}
		String nName = nickName.getText().toString();
		if(null == nName || nName.trim().equals("")){
			nickName.requestFocus();
			Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_LONG).show();
			return ;
		}
		// sex takes the visible label text of the checked radio button, not its id. If neither
		// button is checked, the next check aborts the submit.
		String sex = null;
		if(sexMale.isChecked()){
			sex = sexMale.getText().toString();
		} else if(sexFemale.isChecked()){
			sex = sexFemale.getText().toString();
		}
		
		if(!(sexMale.isChecked() || sexFemale.isChecked())){
			sexGroup.requestFocus();
			Toast.makeText(this, "请选择您的称呼!", Toast.LENGTH_LONG).show();
			return;
		}

		String vCode = verifyCode.getText().toString();
		if(null == vCode || vCode.trim().equals("")){
			verifyCode.requestFocus();
			Toast.makeText(this, "短信验证码不能为空!", Toast.LENGTH_LONG).show();
			return ;
		}
		
		// The coupon password is optional. It is trimmed but never validated, so an empty string
		// can be sent.
		String cPwd = couponPassword.getText().toString().trim();
		
		// Shown before the thread starts. MsgHandler cancels it when a what 1 message arrives.
		processDialog = createProcessDialog("正在处理...");
		new ThreadSendCoupon(UseCouponNotRegisted.this, cPhone, code, cPwd, nName, sex, vCode).start();
	}
	
    /**
     * 获取验证码按钮30秒倒计时
     */
    private void startUpdateUpdateAuthenticationCodeThread(){
    	new Thread(){
    		@Override
    		public void run() {
    			// i counts from 30 down to 1 with a one-second sleep before each message. The
    			// first update arrives after 1 s showing 30. The last arrives at 30 s with i 1 and
    			// what 1, which restores the button.
    			for(int i=30;i>0;i--){
    				try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = updateAuthenticationCodeHandler.obtainMessage();
					msg.arg1 = i;
					if(i > 1){
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					updateAuthenticationCodeHandler.sendMessage(msg);
    			}
    		}
    	}.start();
    }
}
