/*
 * Splash activity that fades in an image for one second and then opens either Guide or
 * MainActivity. When the fade starts it picks a user id, the one stored in the "user" preferences
 * or else the value from Tools.getMyPhoneNum, and starts ThreadGetBaseInfo with it. When the fade
 * ends it chooses the next screen from the stored isNewUser flag and finishes itself.
 */
package com.miraRen.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.guide.Guide;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadGetBaseInfo;
import com.miraRen.util.Tools;

public class Welcome extends BaseActivity {
	private SharedPreferences preferences = null;
	private boolean isNewUser = true;
	private App app = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press closes the splash, so repeats from a held key
		// are ignored; the event is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		// Registers in the application's weak activity list so that App.moveActivity can finish it
		// later.
		app.addActivity(this);
		setContentView(R.layout.welcome);
		if (Tools.isGpsEnabled(Welcome.this) == false) {
			Toast.makeText(Welcome.this, "打开GPS定位更准确", Toast.LENGTH_LONG).show();
		}
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Read once here; a missing key counts as a new user, which sends the flow to Guide.
		isNewUser = preferences.getBoolean("isNewUser", true);
		// 图片渐显动画
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(1000); // 设置动画时间
		ImageView imageView = (ImageView) this.findViewById(R.id.welcome_f);
		imageView.startAnimation(aa);
		// 监听动画执行
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// The id saved by App.setUserId wins; the phone-number lookup is only a fallback
				// when no id was stored.
				String userId = preferences.getString("userId", null);
				if (userId == null) {
					userId = Tools.getMyPhoneNum(Welcome.this);
				}

				// 查询基础信息
				ThreadGetBaseInfo threadGetBaseInfo = new ThreadGetBaseInfo(
						Welcome.this, userId);
				threadGetBaseInfo.start();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				System.out.println("preferences.getString:"
						+ preferences.getString("userId", null)
						+ " getMyPhoneNum:" + Tools.getMyPhoneNum(Welcome.this));
				if (isNewUser) {
					Intent intent = new Intent(Welcome.this, Guide.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Welcome.this, MainActivity.class);
					startActivity(intent);
				}
				// Finishing removes the splash from the back stack, so pressing back on the next
				// screen does not return here.
				finish();
			}
		});
	}
}
