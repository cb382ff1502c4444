package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.miraRen.activity.myDrivingService.AddComment;
import com.miraRen.activity.myDrivingService.DriverDynamicTrack;
import com.miraRen.activity.myDrivingService.MyDrivingService;
import com.miraRen.activity.myDrivingService.OrderDetails;
import com.miraRen.activity.myDrivingService.OrderTrack;
import com.miraRen.thread.ThreadGetOrderInfos;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** My orders, order details and track, the driver's position, rating. */
public class OrdersTest extends AppTestBase {
	private MyDrivingService orders;
	private ListView list;

	/** 老王 opens 我的代驾: his orders, newest first, two a page (and the 加载更多 footer). */
	private void myOrders() throws Exception {
		welcome("13800138000");
		orders = launch(new Intent(app, MyDrivingService.class), ThreadGetOrderInfos.class);
		list = orders.findViewById(R.id.listView);
		assertEquals(2, app.getOrderInfos().size());
		// getChildCount counts the row views that are laid out, so 3 means both order rows and the
		// footer are on screen at once.
		assertEquals(3, list.getChildCount());
	}

	/** Clicks a view of the list's screen that loads orders, and waits for the load to end. */
	private void clickAndLoad(int id) throws Exception {
		orders.findViewById(id).performClick();
		// Without the join, the assertions after a click could read the adapter while the load
		// thread is still running.
		join(ThreadGetOrderInfos.class);
	}

	/** Scrolls row i into sight and returns its view with this id. */
	private View row(int i, int id) {
		// setSelection scrolls, and idling 100 ms lets the layout pass run. ListView keeps views
		// only for visible rows, so the child index is relative to the first visible one: with
		// rows 1 to 3 showing, row(2, …) reads child 1.
		list.setSelection(i);
		idleFor(100);
		return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(id);
	}

	private JSONObject driver(String dn) throws Exception {
		for (JSONObject d : server.drivers) {
			if (d.getString("dn").equals(dn)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void myOrdersPageByTwoWithButtonsByStatusAndCallsAreRecorded() throws Exception {
		// A file: URI to a drawable in the project, so the photo ("im") of driver 1003, who drives
		// order 903, loads from disk.
		String photo = new File("res/drawable/near_driver2.png").toURI().toString();
		driver("1003").put("im", photo);
		myOrders();
		// Newest first: 903 is row 0 and is under way, so calling and locating the driver are
		// enabled but rating is not.
		assertEquals("单号:903", ((TextView) row(0, R.id.orderId)).getText().toString());
		assertEquals("已接单,正在前往", ((TextView) row(0, R.id.status)).getText().toString());
		assertEquals("司机:赵师傅", ((TextView) row(0, R.id.driverName)).getText().toString());
		assertTrue(row(0, R.id.callDriver).isEnabled() && row(0, R.id.position).isEnabled());
		assertFalse(row(0, R.id.addComment).isEnabled());
		assertFalse(row(1, R.id.addComment).isEnabled()); // 902 is finished and rated
		// The photo arrives after the rows are shown, so the test polls until the order holds a
		// bitmap and then checks that the row's image is that same bitmap.
		waitFor(() -> app.getOrderInfos().get(0).getBitmap() != null);
		assertEquals(app.getOrderInfos().get(0).getBitmap(),
				((BitmapDrawable) ((ImageView) row(0, R.id.driverImg)).getDrawable()).getBitmap());

		// The adapter count includes the footer. After loading more, 4 is three orders plus the
		// footer. The refresh goes back to the first page, which gives 2 orders plus the footer,
		// or 3.
		clickAndLoad(R.id.loadMoreLayout);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("单号:901", ((TextView) row(2, R.id.orderId)).getText().toString());
		assertTrue(row(2, R.id.addComment).isEnabled()); // finished, not rated
		assertFalse(row(2, R.id.callDriver).isEnabled());
		clickAndLoad(R.id.btn_refresh);
		assertEquals(3, list.getAdapter().getCount());

		// Calling asks first. Only the positive button starts ACTION_CALL, with the driver's pn as
		// a tel: URI.
		row(0, R.id.callDriver).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		String phone = driver("1003").getString("pn");
		assertEquals("您确定要拨打:" + phone + "吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());
		// The service number is the base info tel, which StartTest sees as 4001234567.
		row(0, R.id.callService).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:4001234567", shadowOf(orders).getNextStartedActivity().getDataString());
		waitFor(() -> server.callRecords.size() == 2);
	}

	@Test
	public void myOrdersAreLoadedOnceWhenTheScreenOpens() throws Exception {
		welcome("13800138000");
		// While this thread holds the server's monitor, the first load cannot finish, so it is
		// still alive when onResume runs. A count of exactly one live ThreadGetOrderInfos shows
		// that onResume did not start a second load.
		synchronized (server) { // the server holds its answer: onCreate's load still runs at onResume
			Robolectric.buildActivity(MyDrivingService.class).setup();
			assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(ThreadGetOrderInfos.class::isInstance).count());
		}
		join(ThreadGetOrderInfos.class);
		assertEquals(2, app.getOrderInfos().size());
	}

	@Test
	public void orderDetailsShowTheOrderAndItsTrack() throws Exception {
		myOrders();
		row(0, R.id.orderDetails).performClick();
		OrderDetails details;
		// With the answer held back the screen has no order yet, so the track button must start
		// nothing, as the assertNull below checks.
		synchronized (server) { // its details are still on their way: no track yet
			details = launch(shadowOf(orders).getNextStartedActivity());
			details.findViewById(R.id.orderTrack).performClick();
		}
		assertNull(shadowOf(details).getNextStartedActivity());
		TextView id = details.findViewById(R.id.orderId);
		// Each field shows its label and two spaces before the value. The id appears only once the
		// held answer has come through.
		waitFor(() -> id.getText().toString().equals("订单编号:  903"));
		assertEquals("订单状态:  已接单,正在前往", ((TextView) details.findViewById(R.id.orderStatus)).getText().toString());
		assertEquals("司机工号:  1003", ((TextView) details.findViewById(R.id.driverDn)).getText().toString());
		details.findViewById(R.id.orderTrack).performClick();
		OrderTrack track = launch(shadowOf(details).getNextStartedActivity());
		// The track page is a WebView whose URL is the base info's we value, then track?on=, then
		// the order number.
		assertEquals(server.base.getString("we") + "track?on=903",
				shadowOf((WebView) track.findViewById(R.id.webView)).getLastLoadedUrl());

		row(1, R.id.orderDetails).performClick(); // 902, finished and paid from the balance
		OrderDetails paid;
		synchronized (server) { // 903's details are loaded, not yet 902's
			paid = launch(shadowOf(orders).getNextStartedActivity());
			paid.findViewById(R.id.orderTrack).performClick();
		}
		assertNull(shadowOf(paid).getNextStartedActivity());
		TextView payingWay = paid.findViewById(R.id.payingWay);
		// Payment from the balance shows as 余额支付 once the details of 902 arrive.
		waitFor(() -> payingWay.getText().toString().equals("结算方式:  余额支付"));
	}

	@Test
	public void driverTrackShowsWhereTheFirstDriverIsAndTheWayToTheCustomer() throws Exception {
		// Gives order 903 two drivers as a comma list. The map follows only the first one, 1003.
		for (JSONObject o : server.orders) {
			if (o.getString("on").equals("903")) {
				o.put("dn", "1003,1001"); // an order for two drivers
			}
		}
		myOrders();
		// The customer's position is the end of the walking route. The location stub reports
		// latitude 39.915 by default, so a zero would mean no fix came.
		assertTrue(app.getMyLocationLatitude() != 0); // App locates the customer when it starts
		row(0, R.id.position).performClick();
		DriverDynamicTrack track = launch(shadowOf(orders).getNextStartedActivity());
		MapView map = track.findViewById(R.id.mapView);
		// Two overlays: the driver's marker at index 0 and the route at index 1. 39923000 is
		// latitude 39.923 in micro-degrees.
		waitFor(() -> map.getOverlays().size() == 2);
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(39923000, marker.getItem(0).getPoint().getLatitudeE6());
		assertTrue(map.getOverlays().get(1) instanceof RouteOverlay); // the walking route to the customer

		// gs is longitude first, then latitude, so after the refresh the marker's latitude becomes
		// 39.930 × 1e6 = 39930000. The overlay count stays 2, so the refresh replaces the old
		// layers rather than adding new ones.
		driver("1003").put("gs", "116.404,39.930");
		track.findViewById(R.id.refresh).performClick();
		waitFor(() -> map.getOverlays().size() == 2
				&& ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6() == 39930000);
	}

	@Test
	public void finishedOrderIsRatedOnce() throws Exception {
		myOrders();
		// Order 901 is on the second page, so that page must be loaded before row 2 can be rated.
		clickAndLoad(R.id.loadMoreLayout);
		assertEquals(4, list.getAdapter().getCount()); // and the footer
		row(2, R.id.addComment).performClick();
		Intent rate = shadowOf(orders).getNextStartedActivity();
		AddComment add = launch(rate);
		((RatingBar) add.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) add.findViewById(R.id.comment)).setText("准时，开得稳");
		add.findViewById(R.id.submit).performClick();
		waitForToast("评价成功!");
		// After rating, the screen moves on with a turnTo extra that names myDrivingService.
		assertEquals("myDrivingService", shadowOf(add).getNextStartedActivity().getStringExtra("turnTo"));
		// The new rating is appended to driver 1001's comments at index 7, with the text as er and
		// the stars as the string "4" in ec.
		JSONObject comments = driver("1001").getJSONArray("comments").getJSONObject(7);
		assertEquals("准时，开得稳", comments.getString("er"));
		assertEquals("4", comments.getString("ec"));
		// Reloading from the first page shows that 901 now counts as rated, so its rating button
		// is disabled.
		clickAndLoad(R.id.btn_refresh);
		assertEquals(3, list.getAdapter().getCount());
		clickAndLoad(R.id.loadMoreLayout);
		assertEquals(4, list.getAdapter().getCount());
		assertFalse(row(2, R.id.addComment).isEnabled());

		add = launch(rate);
		add.findViewById(R.id.submit).performClick();
		waitForToast("评价失败!");
	}
}
