// Stand-in for the Baidu location SDK. The positioning device is not rebuilt: requestLocation()
// reports the position of the settings location.lat / location.lon / location.addr /
// location.city (system properties; Beijing by default) to the registered listeners on the
// main thread, unless the client is stopped before the fix arrives.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("location.lat", "39.915")),
				Double.parseDouble(System.getProperty("location.lon", "116.404")),
				System.getProperty("location.addr", "北京市东城区东长安街"),
				System.getProperty("location.city", "北京市"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
