/*
 * Submits a coupon code and an optional coupon password for a user whose phone is already
 * registered, so no phone, nickname, salutation or SMS code is collected. The submit click checks
 * the code, shows a progress dialog and starts ThreadSendCoupon. MsgHandler, stored in the
 * inherited handler field, cancels the dialog on what 1 messages and reports the outcome held in
 * arg1.
 */
package com.miraRen.activity.searchDriver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadSendCoupon;

/**
 * 使用优惠卷(注册手机号码用户)
 */
public class UseCouponRegisted extends BaseActivity {
	private Button buttonBack = null;				// 取消按钮
	private Button buttonSubmit = null;				// 提交按钮
	private EditText couponCode = null;				// 优惠券号码
	private EditText couponPassword = null;			// 优惠券密码
	private TextView couponTitle = null;			// 优惠券标题									
	private TextView couponContent = null;			// 优惠券内容
	
	private ProgressDialog processDialog = null;	// 处理对话框
	private App app = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getApplication();
		app.addActivity(this);
		
		setContentView(R.layout.usecoupon_registed);
        // Set right after the layout, so it exists before the submit button can start
        // ThreadSendCoupon.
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
		couponPassword = (EditText) this.findViewById(R.id.couponPassword);
		
		couponTitle = (TextView) this.findViewById(R.id.couponTitle);
		couponContent = (TextView) this.findViewById(R.id.couponContent);
		
		// The same usage notes as on the unregistered screen, with cn from App inserted.
		couponTitle.setText(" 优惠券使用说明:");
		String cn = app.getCn();
		StringBuffer sb = new StringBuffer();
		sb.append("");
		sb.append("    1.您可以通过 "+cn+"发放的优惠券或者短信获取优惠券号码;\n");
		sb.append("    2.一个新手机号只能用一次优惠券;\n");
		sb.append("    3.充值成功后,只要通过app呼叫司机使用"+cn+",该优惠券可立即生效;\n ");
		sb.append("    4.优惠券使用的最终解释权归 "+cn+" 所有,如有疑问请在更多里拨打我们的客服热线4000000000 。");
		couponContent.setText(sb);
	}
	
	static class MsgHandler extends Handler {
		UseCouponRegisted uc = null;
		
		public MsgHandler(UseCouponRegisted activity){
			uc = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled. arg1 1 succeeds and closes the screen, 2 means an invalid
			// coupon, 3 means already used, and any other value, including 4, shows an unknown
			// failure.
			if(msg.what==1) {
				uc.processDialog.cancel();
				if(msg.arg1 == 2){
					Toast.makeText(uc, "操作失败:优惠券无效！", Toast.LENGTH_SHORT).show();
				} else if(msg.arg1 == 3){
					Toast.makeText(uc, "操作失败:优惠券仅限使用一次！", Toast.LENGTH_SHORT).show();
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
		// Only the code is required. A blank code counts as empty because the test trims it, but
		// the value is sent untrimmed.
		String code = couponCode.getText().toString();
		if(null == code || code.trim().equals("")){
			couponCode.requestFocus();
			Toast.makeText(this, "优惠券号码不能为空!", Toast.LENGTH_LONG).show();
			return ;
		}
		
		String cPwd = couponPassword.getText().toString().trim();
		
		processDialog = createProcessDialog("正在处理...");
		// Passes null for phone, nickname, salutation and verification code, in the same argument
		// positions that the unregistered screen fills.
		new ThreadSendCoupon(UseCouponRegisted.this, null, code, cPwd, null, null, null).start();
	}
}
