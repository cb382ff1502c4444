/*
 * Shows a menu list whose rows open feature screens. It can also jump straight to the
 * driving-service screen when it is started, or re-delivered an intent, with a turnTo extra.
 * ENTRIES and SCREENS are parallel arrays, and the clicked row position indexes both, so they must
 * keep the same length and order.
 */
package com.miraRen.activity.main;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miraRen.activity.feedback.Feedback;
import com.miraRen.activity.help.HelpActivity;
import com.miraRen.activity.inviteFriends.InviteFriends;
import com.miraRen.activity.myDrivingService.MyDrivingService;
import com.miraRen.activity.priceList.PriceList;
import com.miraRen.activity.searchDriver.UseCouponNotRegisted;
import com.miraRen.activity.searchDriver.UseCouponRegisted;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.activity.usedAdress.Usedadress;
import com.miraRen.application.App;

/**
 * 主界面：各功能入口
 */
public class MainActivity extends ListActivity {
	private static final String[] ENTRIES = { "找代驾", "我的代驾", "邀请好友", "价目表", "优惠券", "常用地址", "帮助", "意见反馈" };
	private static final Class<?>[] SCREENS = { SearchDriverNear.class, MyDrivingService.class, InviteFriends.class,
			PriceList.class, UseCouponNotRegisted.class, Usedadress.class, HelpActivity.class, Feedback.class };
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRIES));
		if (savedInstanceState == null) { // 重建时已跳转过
			turnTo(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() returning the newest delivery for any
		// later reads.
		setIntent(intent);
		turnTo(intent);
	}

	private void turnTo(Intent intent) {
		// Only the exact value "myDrivingService" triggers a jump. A missing extra gives null,
		// which equals() rejects, so a plain launch just shows the menu.
		if ("myDrivingService".equals(intent.getStringExtra("turnTo"))) {
			startActivity(new Intent(this, MyDrivingService.class));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Class<?> screen = SCREENS[position];
		// The coupon row has two possible screens. Once a user id is saved, position 4 opens
		// UseCouponRegisted instead of the form for unregistered users.
		if (screen == UseCouponNotRegisted.class && app.getSavedUserId() != null) {
			screen = UseCouponRegisted.class;
		}
		startActivity(new Intent(this, screen));
	}
}
