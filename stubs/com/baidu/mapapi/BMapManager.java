// Stand-in for the Baidu map SDK 2.x: the map engine's manager. There is no engine here,
// so it only keeps whether it is started.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private boolean started = false;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
	}
}
