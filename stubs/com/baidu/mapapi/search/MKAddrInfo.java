// Stand-in for the Baidu map SDK 2.x: a reverse-geocoding result.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKAddrInfo {
	public static final int MK_REVERSEGEOCODE = 1;
	public int type;
	public String strAddr;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
	public ArrayList<MKPoiInfo> poiList;
}
