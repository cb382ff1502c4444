// Stand-in for the Baidu map SDK 2.x: one route.
package com.baidu.mapapi.search;

public class MKRoute {
}
