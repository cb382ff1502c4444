// Stand-in for the Baidu map SDK 2.x: a result type named by MKSearchListener; no search here makes one.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
