// Stand-in for the Baidu map SDK 2.x: the parts of an address.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
}
