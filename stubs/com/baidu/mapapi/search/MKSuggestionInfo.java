// Stand-in for the Baidu map SDK 2.x: one suggested place name.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
}
