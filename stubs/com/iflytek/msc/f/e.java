// Stand-in for the iFlytek speech SDK's log.
package com.iflytek.msc.f;

public class e {
	public static void a(String msg) {
		System.out.println("msc: " + msg);
	}
}
