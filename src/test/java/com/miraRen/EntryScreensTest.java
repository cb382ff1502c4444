/*
 * Drives the entry screens under Robolectric against the loopback server that AppTestBase starts,
 * checking toasts, started intents, dialogs and finishing flags instead of real navigation. Each
 * test launches a screen, clicks its views, then reads
 * shadowOf(activity).getNextStartedActivity(), which takes one queued intent per call, so the
 * order of clicks and reads matters. State passes between screens through App's user id and the
 * "user" shared preferences, and the ConnectivityManager shadow is switched off and back on to
 * steer the error screen.
 */
package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.miraRen.activity.agreement.Agreement;
import com.miraRen.activity.agreement.Treaty;
import com.miraRen.activity.err.NetworkGpsError;
import com.miraRen.activity.feedback.Feedback;
import com.miraRen.activity.guide.Guide;
import com.miraRen.activity.help.HelpActivity;
import com.miraRen.activity.inviteFriends.InviteFriends;
import com.miraRen.activity.kindlyReminder.KindlyReminder;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.activity.myDriving.MyDriving;
import com.miraRen.activity.myDrivingService.MyDrivingService;
import com.miraRen.activity.priceList.PriceList;
import com.miraRen.activity.searchDriver.UseCouponNotRegisted;
import com.miraRen.activity.searchDriver.UseCouponRegisted;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.activity.usedAdress.Usedadress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Guide, agreement, the hub, the error screen, reminder, MyDriving. */
public class EntryScreensTest extends AppTestBase {
	/**
	 * Sends a down and an up event 50 ms apart at the same height, so the switcher sees one
	 * horizontal move from fromX to toX; 100 to 300 is a swipe to the right, 300 to 100 a swipe to
	 * the left. Idling afterwards runs anything the gesture posted before the test checks the
	 * result.
	 */
	private static void swipe(ImageSwitcher s, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void guideSwipesThroughFourPagesThenAgreement() {
		Guide guide = launch(Guide.class);
		ImageSwitcher s = guide.findViewById(R.id.guides);
		swipe(s, 100, 300); // right on the first page stays there
		// Left swipes go forward and right swipes go back, so the pages visited are 1, 1, 2, 3, 2,
		// 3, 4 by the assertion below.
		swipe(s, 300, 100);
		swipe(s, 300, 100);
		swipe(s, 100, 300); // back to the second page
		swipe(s, 300, 100);
		swipe(s, 300, 100);
		assertEquals(null, shadowOf(guide).getNextStartedActivity()); // on the fourth page
		// A left swipe on the last page must leave the guide: it starts Agreement and finishes
		// itself.
		swipe(s, 300, 100);
		assertEquals(Agreement.class.getName(), screen(shadowOf(guide).getNextStartedActivity()));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void agreementNeedsTheTickThenUserIsNoLongerNew() throws Exception {
		// The box is unticked first, so the OK click must be refused with the toast and must queue
		// no intent.
		Agreement agreement = launch(Agreement.class);
		((CheckBox) agreement.findViewById(R.id.check)).setChecked(false);
		agreement.findViewById(R.id.buttonOk).performClick();
		assertEquals("同意相关协议才能使用！", toast());
		assertEquals(null, shadowOf(agreement).getNextStartedActivity());

		// The agreement link opens Treaty. Launching that intent checks both that the web view
		// loads the bundled asset and that the asset really contains the agreement title, so an
		// empty page would fail.
		agreement.findViewById(R.id.guide_agreement_id).performClick();
		Treaty treaty = launch(shadowOf(agreement).getNextStartedActivity());
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) treaty.findViewById(R.id.treaty)).getLastLoadedUrl());
		assertTrue(new String(app.getAssets().open("agreement.html").readAllBytes(), "UTF-8").contains("代驾服务协议"));

		((CheckBox) agreement.findViewById(R.id.check)).setChecked(true);
		// With the box ticked, OK opens MainActivity and writes isNewUser. The flag is read with a
		// default of true, so the assertion passes only if false was actually stored.
		agreement.findViewById(R.id.buttonOk).performClick();
		assertEquals(MainActivity.class.getName(), screen(shadowOf(agreement).getNextStartedActivity()));
		assertFalse(app.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isNewUser", true));
	}

	@Test
	public void mainActivityEntriesOpenTheirScreens() {
		MainActivity main = launch(MainActivity.class);
		ListView list = main.getListView();
		// The menu order is pinned: position i must open screens[i], so any reordering of the list
		// breaks this loop. Position 4 opens the unregistered coupon screen while App has no user
		// id.
		Class<?>[] screens = { SearchDriverNear.class, MyDrivingService.class, InviteFriends.class, PriceList.class,
				UseCouponNotRegisted.class, Usedadress.class, HelpActivity.class, Feedback.class };
		for (int i = 0; i < screens.length; i++) {
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), screen(shadowOf(main).getNextStartedActivity()));
		}
		// Once a user id is set on the running MainActivity, the same position 4 must open the
		// registered coupon screen, so the choice depends on App's id at the moment of the click.
		app.setUserId("13800138000");
		shadowOf(list).performItemClick(4);
		assertEquals(UseCouponRegisted.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void turnToOpensMyOrdersAndReminderGoesThere() {
		KindlyReminder reminder = launch(KindlyReminder.class);
		reminder.findViewById(R.id.kindlyreminder__button_back).performClick();
		Intent back = shadowOf(reminder).getNextStartedActivity();
		// The back button's intent carries turnTo=myDrivingService. MainActivity must honour it
		// both when created with it and when it arrives through newIntent on an instance already
		// running, and both paths are checked.
		assertEquals("myDrivingService", back.getStringExtra("turnTo"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(MyDrivingService.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.newIntent(back);
		main = controller.get();
		assertEquals(MyDrivingService.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
		// MyDriving is read by position: the first child of its content root must hold the title
		// as its own first child, so changing that layout order fails here.
		ViewGroup myDriving = (ViewGroup) launch(MyDriving.class).<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
		assertEquals("我的代驾", ((TextView) myDriving.getChildAt(0)).getText().toString());
	}

	@Test
	public void errorScreenRetriesCallsAndExits() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved before being cleared so the same object can be restored.
		// With none, retry must only toast; with it back, retry opens MainActivity.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NetworkGpsError err = launch(NetworkGpsError.class);
		err.findViewById(R.id.networkgpserror__button_re).performClick();
		assertEquals("请连接网络后重试", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		err.findViewById(R.id.networkgpserror__button_re).performClick();
		assertEquals(MainActivity.class.getName(), screen(shadowOf(err).getNextStartedActivity()));

		// A fresh error screen is used for the call path. The phone button opens a confirm dialog,
		// and only its positive button starts ACTION_CALL with the service number.
		err = launch(NetworkGpsError.class);
		err.findViewById(R.id.networkgpserror__button_phone).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(err).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		// The network setup button opens the system settings screen.
		err.findViewById(R.id.networkgpserror__button_setupnetwork).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(err).getNextStartedActivity().getAction());

		// MainActivity is launched first so the exit dialog's positive button can be seen
		// finishing it as well as the error screen.
		MainActivity main = launch(MainActivity.class);
		err.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		err.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(err.isFinishing()); // the dialog asks first
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(err.isFinishing());
	}
}
