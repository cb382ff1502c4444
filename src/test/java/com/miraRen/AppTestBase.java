package com.miraRen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.miraRen.activity.agreement.Agreement;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadGetBaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.DaijiaServer;

/** Shared by the tests: the server stand-in on loopback, bounded waits, looper idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected DaijiaServer server;
	protected App app;

	@Before
	public void startServer() throws Exception {
		// The port is read back from the server rather than fixed, and the properties are set anew
		// for every test.
		server = DaijiaServer.start(0);
		System.setProperty("server.ip", "127.0.0.1");
		System.setProperty("server.port", "" + server.getPort());
		// The application Robolectric built must be the app's App class, or this cast fails.
		app = (App) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper, its clock going on too, until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, while idleFor moves only the looper's clock. The
		// condition is checked before the deadline, so one met on the last round still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round moves the looper clock on 100 ms, so the app's delayed posts and
			// countdowns run. The 20 ms sleep gives threads that talk to the server real time.
			idleFor(100);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast with this text. */
	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(toast()));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(Activity act) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the one found is kept in the
		// array for the return.
		waitFor(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		// The intent must name a component; an implicit intent fails here.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Starts the activity an intent names, as the system would, but lets the load threads of this kind
	 * that it starts in onCreate and onResume end before each next step, so that no list changes while
	 * it is laid out.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent, Class<? extends Thread> loader) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// These are the same steps as setup(), split so the loaders can be joined in between.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).create();
		join(loader);
		controller.start().postCreate(null).resume();
		join(loader);
		return controller.visible().topActivityResumed(true).get();
	}

	/** Waits for the app's running threads of this kind to end, ten seconds at most each, then runs what they posted. */
	protected static void join(Class<? extends Thread> kind) throws InterruptedException {
		// Only threads alive at this moment are waited for. One still running after ten seconds is
		// left, and no error is raised.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (kind.isInstance(t)) {
				t.join(10000);
			}
		}
		idle();
	}

	/** Loads the server's base info (116) and, for a user, the client info (117) into App, as Welcome does. */
	protected void welcome(String userId) throws Exception {
		// run() is called on the test thread, not start(), so the info is in App when this
		// returns.
		new ThreadGetBaseInfo(launch(Agreement.class), userId).run();
	}

	/**
	 * Returns only a count text that differs from before; pass "" when no count has been shown
	 * yet.
	 */
	protected static String waitForCount(SearchDriverNear near, String before) throws Exception {
		TextView count = near.findViewById(R.id.driver_count);
		// the layout's "正在搜索附近司机..." is not a count yet
		waitFor(() -> count.getText().toString().startsWith("您") && !count.getText().toString().equals(before));
		return count.getText().toString();
	}

	/** The way a registered user comes to Reservation: located on SearchDriverNear, then its button. */
	protected Reservation reservation() throws Exception {
		welcome("13800138000");
		SearchDriverNear near = launch(SearchDriverNear.class);
		waitForCount(near, "");
		near.findViewById(R.id.reservation_btn).performClick();
		Reservation res = launch(shadowOf(near).getNextStartedActivity());
		Reservation.endAdress.setText("首都机场");
		shadowOf(res).clearNextStartedActivities(); // the address pickers the typing opened
		return res;
	}

	protected static AlertDialog waitForDialog(String message) throws Exception {
		// The "" + turns a null message into "null", so a dialog without a message never matches
		// instead of throwing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message.equals("" + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	protected static String screen(Intent intent) {
		// Implicit intents, such as a call or the settings screen, have no component, so their
		// action stands for the screen.
		return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}
}
