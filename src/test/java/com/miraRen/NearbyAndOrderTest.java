/*
 * Exercises the location and ordering flow. SearchDriverNear locates the user, counts and marks
 * the nearby drivers, and leads to Reservation, which orders either in one step or through
 * SearchDriver, where the user ticks drivers who signed up before a countdown ends. Location is
 * steered with the location.lat and location.lon system properties. Background threads
 * (ThreadGetDrivers, ThreadGetComments, ThreadGetOrderInfos) are joined or waited for before views
 * are checked. Each order the app sends is read back from server.orders, newest last.
 */
package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.miraRen.activity.driverDetails.DriverDetails;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.activity.myDrivingService.MyDrivingService;
import com.miraRen.activity.mypoi.Mypoi;
import com.miraRen.activity.mypoi.Mypoilist;
import com.miraRen.activity.register.Registed;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriver.SearchDriver;
import com.miraRen.activity.searchDriverNear.NearOverlayDrivers;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.thread.ThreadGetComments;
import com.miraRen.thread.ThreadGetDrivers;
import com.miraRen.thread.ThreadGetOrderInfos;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Nearby drivers, one-key order, self-select order, driver details. */
public class NearbyAndOrderTest extends AppTestBase {
	@Test
	public void nearbyDriversAreCountedAndMarkedAndSearchLocatesAgain() throws Exception {
		welcome(null);
		SearchDriverNear near = launch(SearchDriverNear.class);
		// At the default fix, four drivers are counted while the first overlay holds five items
		// and the POI list five places. The location description contains the first place's name.
		assertEquals("您周边有4名代驾员", waitForCount(near, ""));
		assertEquals(5, ((ItemizedOverlay<?>) SearchDriverNear.mMapView.getOverlays().get(0)).size());
		assertEquals("北京市", SearchDriverNear.myLocationCity);
		assertEquals(5, SearchDriverNear.poilist.size());
		assertTrue(SearchDriverNear.myLocationDesc.contains(SearchDriverNear.poilist.get(0).getName()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // same version: no download dialog

		// Moving the fix and pressing search must locate again. waitForCount is given the old text
		// so it cannot return the stale count of four.
		System.setProperty("location.lat", "39.989956"); // 中关村
		System.setProperty("location.lon", "116.323066");
		try {
			near.findViewById(R.id.search).performClick();
			assertEquals("您周边有2名代驾员", waitForCount(near, "您周边有4名代驾员"));
			// Waits for the POI list to reach five again before Mypoilist is opened. That screen
			// must show the same five places, named first after the new point.
			waitFor(() -> SearchDriverNear.poilist.size() == 5);
			ListView places = launch(Mypoilist.class).findViewById(R.id.poilist);
			assertEquals(5, places.getAdapter().getCount());
			assertEquals("中关村", ((Mypoi) places.getAdapter().getItem(0)).getName());

			// At a point with no drivers nearby the empty message appears, and the drivers overlay
			// reports -1 for both spans.
			System.setProperty("location.lat", "31.23");
			System.setProperty("location.lon", "121.47");
			near.findViewById(R.id.search).performClick();
			assertEquals("您附近暂无司机，稍后重试！", waitForCount(near, "您周边有2名代驾员"));
			NearOverlayDrivers none = (NearOverlayDrivers) SearchDriverNear.mMapView.getOverlays().get(0);
			assertEquals(-1, none.getGeoLonSpan(), 0); // no range without drivers
			assertEquals(-1, none.getGeoLatSpan(), 0);
		} finally {
			// Cleared in finally, so a failed assertion cannot leave later tests located here.
			System.clearProperty("location.lat");
			System.clearProperty("location.lon");
		}

		// Without a user id the reservation button opens Registed; once App has one it opens
		// Reservation.
		near.findViewById(R.id.reservation_btn).performClick();
		assertEquals(Registed.class.getName(), screen(shadowOf(near).getNextStartedActivity()));
		app.setUserId("13800138000");
		near.findViewById(R.id.reservation_btn).performClick();
		assertEquals(Reservation.class.getName(), screen(shadowOf(near).getNextStartedActivity()));
	}

	@Test
	public void leavingBeforeTheFixStopsLocating() throws Exception {
		// The screen is destroyed right after create, before any fix arrives. Idling and then
		// joining the driver threads must still leave App's driver list empty.
		ActivityController<SearchDriverNear> near = Robolectric.buildActivity(SearchDriverNear.class).create();
		near.destroy();
		idle();
		join(ThreadGetDrivers.class);
		assertTrue(app.getDrivers().isEmpty()); // no search after the screen is gone
	}

	@Test
	public void oneKeyOrderNeedsAddressesAndAFutureTimeThenGoesToMyOrders() throws Exception {
		Reservation res = reservation();
		String start = Reservation.startAdress.getText().toString();
		// Each address is blanked in turn to reach its own toast. The start address is saved first
		// so it can be restored and later matched against the order sent.
		Reservation.startAdress.setText("");
		res.findViewById(R.id.btn_makesure_order).performClick();
		assertEquals("请填写出发地址", toast());
		Reservation.startAdress.setText(start);
		Reservation.endAdress.setText("");
		res.findViewById(R.id.btn_makesure_order).performClick();
		assertEquals("请填写目的地址", toast());
		Reservation.endAdress.setText("首都机场");

		// A past date typed into the time dialog must be refused on OK, and the time field must
		// keep the value read before pressing.
		res.findViewById(R.id.time_setting).performClick();
		AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) timeDialog.findViewById(R.id.dialog__orderonline_presettime_text_date)).setText("2013-05-01");
		String time = Reservation.time.getText().toString();
		press(timeDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("预约不可小于当前时间！", toast());
		assertEquals(time, Reservation.time.getText().toString());

		// Drops intents queued earlier, so waitForStarted returns only the one the order starts.
		shadowOf(res).clearNextStartedActivities();
		res.findViewById(R.id.btn_makesure_order).performClick();
		Intent main = waitForStarted(res);
		assertEquals(MainActivity.class.getName(), screen(main));
		assertEquals("myDrivingService", main.getStringExtra("turnTo"));
		// The last recorded order carries the one-key kind in os, both addresses in sa and ea, the
		// unchanged time in ti, and driver 1001 in dn.
		JSONObject order = server.orders.get(server.orders.size() - 1);
		assertEquals("一键下单", order.getString("os"));
		assertEquals(start, order.getString("sa"));
		assertEquals("首都机场", order.getString("ea"));
		assertEquals(time, order.getString("ti"));
		assertEquals("1001", order.getString("dn")); // the nearest idle driver
	}

	@Test
	public void tooFewDriversAreOrderedOrTheOrderCancelled() throws Exception {
		Reservation res = reservation();
		((RadioButton) res.findViewById(R.id.radio_four)).setChecked(true);
		assertEquals("预约人数：4人", Reservation.peoleCount.getText().toString());
		res.findViewById(R.id.btn_makesure_order).performClick();
		press(waitForDialog("您的订单已有3名司机受理"), AlertDialog.BUTTON_NEGATIVE);
		waitForDialog("您的订单已取消");
		assertEquals("10", server.orders.get(server.orders.size() - 1).getString("ss"));

		// Ordering again and accepting orders all three, which shows as three comma-separated ids
		// in dn.
		res.findViewById(R.id.btn_makesure_order).performClick();
		press(waitForDialog("您的订单已有3名司机受理"), AlertDialog.BUTTON_POSITIVE);
		waitForToast("对报名司机下单成功！");
		assertEquals(MainActivity.class.getName(), screen(waitForStarted(res)));
		assertEquals(3, server.orders.get(server.orders.size() - 1).getString("dn").split(",").length);
	}

	@Test
	public void noDriverNearWidensTheSearchAndThePopupCancels() throws Exception {
		Reservation res = reservation();
		// With every server driver busy, the first order finds no idle driver and offers to widen
		// the search. Accepting still sends the user to MyDrivingService.
		for (JSONObject d : server.drivers) {
			d.put("ss", "忙碌");
		}
		res.findViewById(R.id.btn_makesure_order).performClick();
		press(waitForDialog("您附近的空闲代驾员暂时不够，我们将扩大范围为您调度代驾员！"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("myDrivingService", waitForStarted(res).getStringExtra("turnTo"));

		// A second order shows the success toast and a popup, and the popup's cancel button must
		// cancel that order, again recorded as ss 10.
		res.findViewById(R.id.btn_makesure_order).performClick();
		waitForToast("下单成功!");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.cancel).performClick();
		waitForDialog("您的订单已取消");
		assertEquals("10", server.orders.get(server.orders.size() - 1).getString("ss"));
	}

	/** 自主选择: the order is broadcast, then SearchDriver lists the drivers who signed up. */
	private static SearchDriver searchDriver(Reservation res, int drivers) throws Exception {
		// The self-select button starts SearchDriver. It is launched with ThreadGetDrivers joined
		// after create and after resume, then the helper waits until exactly the given number of
		// rows is on screen.
		res.findViewById(R.id.myselforder).performClick();
		SearchDriver sd = launch(waitForStarted(res), ThreadGetDrivers.class);
		ListView list = sd.findViewById(R.id.myListViewX);
		waitFor(() -> list.getChildCount() == drivers);
		return sd;
	}

	/**
	 * Rows are read by child index, that is by visible position, not by adapter position.
	 */
	private static CheckBox tick(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.check_driver);
	}

	@Test
	public void selfSelectOrderNeedsTheRightNumberOfDriversThenOrdersThem() throws Exception {
		Reservation res = reservation();
		SearchDriver sd = searchDriver(res, 2);
		// The map's first overlay holds three items for the two listed drivers.
		assertEquals(3, ((ItemizedOverlay<?>) sd.<MapView>findViewById(R.id.myMapViewX).getOverlays().get(0)).size());
		TextView countdown = sd.findViewById(R.id.back);
		// The submit rules are checked only once the countdown label shows a whole number of
		// seconds.
		waitFor(() -> countdown.getText().toString().matches("请\\d+秒内选择"));
		ListView list = sd.findViewById(R.id.myListViewX);
		// One driver is required here. None ticked gives the shortfall toast, two ticked gives the
		// surplus toast, and exactly one opens the confirm dialog naming that driver.
		sd.findViewById(R.id.driver_sub).performClick();
		assertEquals("您需要选择1名司机，还差1名", toast());
		tick(list, 0).setChecked(true);
		tick(list, 1).setChecked(true);
		sd.findViewById(R.id.driver_sub).performClick();
		assertEquals("您多选择了1名司机", toast());
		tick(list, 1).setChecked(false);
		sd.findViewById(R.id.driver_sub).performClick();
		AlertDialog confirm = waitForDialog("确定选择 张师傅 吗？");
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		waitForToast("下单成功!");
		assertEquals(MainActivity.class.getName(), screen(waitForStarted(sd)));
		// Once confirmed, the order goes out as self-select to driver 1001, and the screen returns
		// to MainActivity.
		JSONObject order = server.orders.get(server.orders.size() - 1);
		assertEquals("自主选择", order.getString("os"));
		assertEquals("1001", order.getString("dn"));
	}

	@Test
	public void aDriverTickedThenScrolledAwayIsTheOneOrdered() throws Exception {
		for (int i = 0; i < 20; i++) { // more idle drivers sign up than a screen holds
			// Each copy is the first driver with id 2000+i and a new name. Twenty copies plus the
			// two base drivers make the 22 adapter items waited for below.
			JSONObject d = new JSONObject(server.drivers.get(0).toString());
			server.drivers.add(d.put("dn", "" + (2000 + i)).put("na", "师傅" + i));
		}
		Reservation res = reservation();
		res.findViewById(R.id.myselforder).performClick();
		SearchDriver sd = launch(waitForStarted(res), ThreadGetDrivers.class);
		ListView list = sd.findViewById(R.id.myListViewX);
		waitFor(() -> list.getAdapter().getCount() == 22 && list.getChildCount() > 0);
		String first = ((TextView) list.getChildAt(0).findViewById(R.id.driverName)).getText().toString();
		// The first row is ticked, then the list is scrolled to the end. The rows now on screen
		// show other drivers and must all be unticked, so the tick has to be kept per driver, not
		// per row view.
		tick(list, 0).setChecked(true);
		list.setSelection(21);
		idleFor(100);
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(tick(list, i).isChecked()); // rows reused for other drivers
		}
		// Submitting must still name the first driver, which shows the choice survived the
		// scrolling.
		sd.findViewById(R.id.driver_sub).performClick();
		waitForDialog("确定选择 " + first + " 吗？");
	}

	@Test
	public void countdownOverGoesToMyOrdersWithTheTimeoutDialog() throws Exception {
		// A one-second choice window on the server lets the countdown run out during the test.
		server.chooseSeconds = 1;
		SearchDriver sd = searchDriver(reservation(), 2);
		// When the countdown ends, SearchDriver goes to MainActivity with turnTo.
		// MyDrivingService, once its order thread is joined, shows the timeout dialog.
		Intent main = waitForStarted(sd);
		assertEquals("myDrivingService", main.getStringExtra("turnTo"));
		launch(new Intent(app, MyDrivingService.class), ThreadGetOrderInfos.class);
		waitForDialog("抱歉！您下手慢了哦，我们将为您自动匹配代驾员！");
	}

	@Test
	public void aLeftSelectionScreenCountsDownNoMore() throws Exception {
		server.chooseSeconds = 1;
		Reservation res = reservation();
		res.findViewById(R.id.myselforder).performClick();
		Intent choose = waitForStarted(res);
		// Two SearchDriver instances get the same intent: the first is destroyed at once and the
		// second keeps running. Only the running one may start MainActivity after the countdowns;
		// the destroyed one must start nothing.
		SearchDriver left = Robolectric.buildActivity(SearchDriver.class, choose).setup().pause().stop().destroy().get();
		SearchDriver sd = launch(choose, ThreadGetDrivers.class);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are picked by enclosing class, so each Thread subclass nested in
			// SearchDriver is waited for, up to ten seconds per thread.
			if (t.getClass().getEnclosingClass() == SearchDriver.class) {
				join(t.getClass()); // the countdowns
			}
		}
		assertEquals(MainActivity.class.getName(), screen(shadowOf(sd).getNextStartedActivity()));
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void driverDetailsShowTheDriverPagesCommentsAndOrdersHim() throws Exception {
		SearchDriver sd = searchDriver(reservation(), 2);
		((ListView) sd.findViewById(R.id.myListViewX)).getChildAt(0).performClick();
		// Clicking the first row opens DriverDetails for that driver, with its comment thread
		// joined across create and resume before the labels are read.
		DriverDetails details = launch(shadowOf(sd).getNextStartedActivity(), ThreadGetComments.class);
		assertEquals("张师傅", ((TextView) details.findViewById(R.id.driverName)).getText().toString());
		assertEquals("驾证:京A-1001", ((TextView) details.findViewById(R.id.jiazheng)).getText().toString());
		assertEquals("代驾次数:320 次", ((TextView) details.findViewById(R.id.daijiacishu)).getText().toString());
		assertEquals(R.drawable.starlevel_5,
				shadowOf(((ImageView) details.findViewById(R.id.starlevel)).getDrawable()).getCreatedFromResId());
		assertEquals(5, app.getComments().size());
		// Load more adds the next page to App's comment list, so five grows to seven and the new
		// comments start at index 5.
		details.findViewById(R.id.loadMoreLayout).performClick();
		join(ThreadGetComments.class);
		assertEquals(7, app.getComments().size());
		assertEquals("第2次代驾，服务很好", app.getComments().get(5).getEr()); // newest first

		// Ordering from the details page sends driver 1001 directly, then goes to
		// MyDrivingService.
		details.findViewById(R.id.orderOnline).performClick();
		waitForToast("下单成功!");
		assertEquals("myDrivingService", waitForStarted(details).getStringExtra("turnTo"));
		assertEquals("1001", server.orders.get(server.orders.size() - 1).getString("dn"));
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		server.base.put("ve", "V1.0.1"); // a patch release
		welcome(null);
		SearchDriverNear near = launch(SearchDriverNear.class);
		// After locating, the version check must show the download dialog, not the progress dialog
		// seen when versions match. Its positive button opens the server's ul URL with
		// ACTION_VIEW.
		waitForCount(near, "");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本V1.0.1,是否下载最新版本?", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.base.getString("ul"), download.getDataString());
	}
}
