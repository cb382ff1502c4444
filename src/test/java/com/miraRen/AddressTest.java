/*
 * Robolectric tests of how Reservation's start and end fields get filled. The paths covered are
 * nearby places or a map pick through Mypoilist, suggestions or typed text through Suggestion,
 * quick addresses set on Usedadress, and voice input. Each picker is launched from the intent
 * Reservation started. The result helper delivers the picker's result back by hand, and backTo
 * imitates leaving a picker without a pick.
 */
package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.miraRen.activity.mypoi.Mypoilist;
import com.miraRen.activity.orderOnline.SelectPosition;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.activity.suggestion.Suggestion;
import com.miraRen.activity.usedAdress.Usedadress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The address pickers, quick addresses and voice input on Reservation; used addresses. */
public class AddressTest extends AppTestBase {
	/** Hands a picker's result back to the screen that asked for it. */
	private static void result(Activity from, Activity picker) {
		// getNextStartedActivity consumes the queued intent. Each peeked picker launch is
		// therefore paired with exactly one result call, and cancelled launches are consumed
		// directly instead.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	/** Leaves the picker without a pick: Reservation pauses and resumes. */
	private static void backTo(Reservation res) {
		// No result is delivered; only the pause and resume reach Reservation.
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(res);
		in.callActivityOnResume(res);
	}

	private static String start() {
		// Reads through Reservation's static field rather than through the activity instance.
		return Reservation.startAdress.getText().toString();
	}

	private static String end() {
		return Reservation.endAdress.getText().toString();
	}

	@Test
	public void startAddressIsPickedNearbyOrOnTheMap() throws Exception {
		Reservation res = reservation();
		res.findViewById(R.id.start_adress).performClick();
		// peek leaves the intent queued so that result can match it later.
		Mypoilist poi = launch(shadowOf(res).peekNextStartedActivity());
		ListView list = poi.findViewById(R.id.poilist);
		// No key extra was given, so every nearby place is listed.
		assertEquals(SearchDriverNear.poilist.size(), list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		result(res, poi);
		assertEquals(SearchDriverNear.poilist.get(1).getName(), start());
		assertNull(shadowOf(res).getNextStartedActivity()); // a filled field does not reopen its picker

		res.findViewById(R.id.start_adress).performClick();
		poi = launch(shadowOf(res).peekNextStartedActivity());
		poi.findViewById(R.id.poilist_b).performClick();
		SelectPosition select = launch(shadowOf(poi).peekNextStartedActivity());
		MapView map = select.findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		// A down event at the map centre, with no matching up event, is the long press that makes
		// SelectPosition choose a point.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
		waitFor(select::isFinishing); // the long press is reverse-geocoded
		// The map result travels back in two hops: SelectPosition to Mypoilist, which forwards it
		// to Reservation.
		result(poi, select);
		result(res, poi);
		assertEquals("北京市东城区东长安街", start()); // 天安门, the place nearest the centre

		res.findViewById(R.id.start_adress).performClick();
		poi = launch(shadowOf(res).getNextStartedActivity());
		// Cancelling the picker leaves the start field empty.
		poi.findViewById(R.id.back_poi).performClick();
		backTo(res);
		assertEquals("", start());
		assertNull(shadowOf(res).getNextStartedActivity());
	}

	@Test
	public void endAddressIsSuggestedOrTyped() throws Exception {
		Reservation res = reservation();
		res.findViewById(R.id.end_adress).performClick();
		Suggestion sug = launch(shadowOf(res).peekNextStartedActivity());
		((EditText) sug.findViewById(R.id.suggestion_et)).setText("机场");
		ListView list = sug.findViewById(R.id.suggestion_lv);
		// Suggestions arrive asynchronously, so the test waits for the single match.
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals("suggestion", shadowOf(sug).getResultIntent().getStringExtra("addtype"));
		result(res, sug);
		assertEquals("首都机场T3航站楼", end());
		assertNull(shadowOf(res).getNextStartedActivity());

		res.findViewById(R.id.end_adress).performClick();
		sug = launch(shadowOf(res).peekNextStartedActivity());
		((EditText) sug.findViewById(R.id.suggestion_et)).setText("老地方");
		// Confirmed free text is returned unchanged.
		sug.findViewById(R.id.make_sure_add).performClick();
		result(res, sug);
		assertEquals("老地方", end());

		res.findViewById(R.id.end_adress).performClick();
		sug = launch(shadowOf(res).getNextStartedActivity());
		sug.findViewById(R.id.back_sug).performClick();
		backTo(res);
		assertEquals("", end());
		assertNull(shadowOf(res).getNextStartedActivity());
	}

	@Test
	public void quickAddressesAreSetOnUsedadressAndFillTheEndAddress() throws Exception {
		Reservation res = reservation();
		res.findViewById(R.id.home_adress_selector).performClick();
		// With no home address saved, the selector asks first, and agreeing opens Usedadress.
		press(waitForDialog("您还没有设置家庭地址，是否现在设置？"), AlertDialog.BUTTON_POSITIVE);
		Usedadress used = launch(shadowOf(res).getNextStartedActivity());
		int[][] rows = { { R.id.used_home, R.id.home }, { R.id.used_work, R.id.work }, { R.id.used_usedadress, R.id.used } };
		String[] adds = { "朝阳区建国路1号", "海淀区中关村大街27号", "东城区王府井大街" };
		// Each row's dialog writes its own address and updates only its own label.
		for (int i = 0; i < 3; i++) {
			used.findViewById(rows[i][0]).performClick();
			AlertDialog set = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) set.findViewById(R.id.dialog_et_used_usedadress)).setText(adds[i]);
			press(set, AlertDialog.BUTTON_POSITIVE);
			assertEquals(adds[i], ((TextView) used.findViewById(rows[i][1])).getText().toString());
		}
		// A fresh Usedadress reads the saved values back from App.
		used = launch(Usedadress.class); // kept
		assertEquals(adds[1], ((TextView) used.findViewById(R.id.work)).getText().toString());

		int[] buttons = { R.id.home_adress_selector, R.id.work_adress_selector, R.id.used_adress_selector };
		// Once an address is set, each selector fills the end field directly and starts no picker.
		for (int i = 0; i < 3; i++) {
			res.findViewById(buttons[i]).performClick();
			assertEquals(adds[i], end());
		}
		assertNull(shadowOf(res).getNextStartedActivity());
	}

	@Test
	public void voiceFillsTheFieldWithoutPunctuation() throws Exception {
		Reservation res = reservation();
		// The heard text is supplied through the speech.heard system property. Punctuation is
		// removed before the field is filled, so "首都机场，T3航站楼。" becomes "首都机场T3航站楼".
		System.setProperty("speech.heard", "首都机场，T3航站楼。");
		try {
			res.findViewById(R.id.voice_endadress).performClick();
			waitFor(() -> end().equals("首都机场T3航站楼"));
			// After voice fills the end field, Reservation has also started Suggestion.
			assertEquals(Suggestion.class.getName(), screen(shadowOf(res).getNextStartedActivity()));
			res.findViewById(R.id.voice_startadress).performClick();
			waitFor(() -> start().equals("首都机场T3航站楼"));

			// Empty speech ends the session with an error, which closes the dialog and leaves the
			// field as it was.
			System.setProperty("speech.heard", "");
			res.findViewById(R.id.voice_endadress).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the session ended in an error
			assertEquals("首都机场T3航站楼", end());
		} finally {
			// Cleared so that later tests run without a heard text.
			System.clearProperty("speech.heard");
		}
	}
}
