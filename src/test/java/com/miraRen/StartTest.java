/*
 * Checks the start in the App class. Welcome fetches base info, and for a known phone it also
 * fetches client info. It then opens Guide for a new client or MainActivity for a returning one,
 * and opens NetworkGpsError when there is no network or no server.
 */
package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.miraRen.activity.err.NetworkGpsError;
import com.miraRen.activity.guide.Guide;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.activity.welcome.Welcome;
import com.miraRen.application.App;
import com.miraRen.util.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher through App, base and client info, the way on. */
public class StartTest extends AppTestBase {
	@Test
	public void newUserGoesFromWelcomeToGuideWithBaseInfo() throws Exception {
		assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
		Welcome welcome = launch(Welcome.class);
		// The next screen is expected only after 1.5 s of looper time has been idled.
		idleFor(1500);
		assertEquals(Guide.class.getName(), screen(waitForStarted(welcome)));
		// The base info is polled for, not assumed to be present once the screen changes.
		waitFor(() -> app.getTel() != null);
		assertEquals("4001234567", app.getTel());
		assertEquals("http://www.example.com/price.html?c=1", app.getPc());
	}

	@Test
	public void returningRegisteredPhoneGetsClientInfoAndMainActivity() throws Exception {
		// The SIM number carries the +86 prefix, yet the saved user id is the 11 digits
		// 13800138000.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800138000");
		Welcome welcome = launch(Welcome.class);
		// The first launch only supplies a context for marking the client as not new. The second
		// launch is the one that is checked.
		Tools.writeClientNotNew(welcome);
		welcome = launch(Welcome.class);
		waitFor(() -> "888888".equals(app.getSn())); // set after the others but pk
		assertEquals("老王", app.getNk());
		assertEquals("13800138000", app.getSavedUserId());
		assertEquals("1", app.getFc());
		idleFor(1500);
		Intent next = waitForStarted(welcome);
		assertEquals(MainActivity.class.getName(), screen(next));
	}

	private static void opensTheErrorScreen(Welcome welcome) throws Exception {
		waitFor(() -> {
			// getNextStartedActivity takes each intent off the queue, so intents to other screens
			// are dropped while the polling goes on.
			Intent next = shadowOf(welcome).getNextStartedActivity();
			return next != null && screen(next).equals(NetworkGpsError.class.getName());
		});
		// Welcome must finish itself when it sends the user to the error screen.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void noNetworkOrNoServerOpensTheErrorScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network means no connection. The saved info is put back afterwards, so the
		// second half tests only the stopped server.
		shadowOf(cm).setActiveNetworkInfo(null);
		opensTheErrorScreen(launch(Welcome.class));
		shadowOf(cm).setActiveNetworkInfo(online);
		server.stop();
		opensTheErrorScreen(launch(Welcome.class));
	}
}
