// Stand-in for the Baidu map SDK 2.x: the manager's state listener.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
