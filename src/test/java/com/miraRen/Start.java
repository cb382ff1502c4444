package com.miraRen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.miraRen.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.DaijiaServer;

/**
 * The start: runs the app under Robolectric, its host here, against the server stand-in on a free
 * loopback port, and prints each screen it reaches and each toast. Asserts nothing.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		DaijiaServer server = DaijiaServer.start(0);
		System.setProperty("server.ip", "127.0.0.1");
		System.setProperty("server.port", "" + server.getPort());
		System.out.println("== server stand-in on 127.0.0.1:" + server.getPort());
		System.out.println("== first start (new user)");
		Activity last = runFromLauncher();
		// Marks the client as not new through the last screen's context, so the second run takes
		// the returning-user path.
		Tools.writeClientNotNew(last);
		System.out.println("== next start (returning user)");
		runFromLauncher();
		server.stop();
	}

	private Activity runFromLauncher() throws Exception {
		// The launcher activity is looked up from the manifest rather than named here, so the run
		// starts wherever the app's launcher entry points.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.miraRen");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Intent intent = main.setClassName("com.miraRen", launcher.activityInfo.name);
		Activity act = null;
		int toasts = 0;
		// At most 10 screens, so a loop between screens cannot run forever.
		for (int screens = 0; intent != null && screens < 10; screens++) {
			System.out.println("screen: " + intent.getComponent().getShortClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			act = Robolectric.buildActivity(c, intent).setup().get();
			intent = null;
			// Each screen gets up to 40 rounds of 100 ms main-looper time, each with a 20 ms real
			// sleep for background threads, about 4 s in all. The first activity the screen starts
			// ends the wait, and if it starts none the run ends.
			for (int i = 0; i < 40 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				// Toasts are tracked by count, so a new toast is printed once. If two toasts
				// appear in one round, only the latest is printed.
				if (toasts < ShadowToast.shownToastCount()) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				}
				intent = shadowOf(act).getNextStartedActivity();
			}
		}
		return act;
	}
}
