/*
 * Static helpers for an Android app. They check device status (location and network services,
 * phone line number, installed version), pick a map zoom level from a visible coordinate span,
 * convert dates to and from yyyy-MM-dd HH:mm:ss text, compare dotted versions and clean or unwrap
 * reply text. trimHeadTail unwraps the <K>...</K> framing that Connection reads until, and two
 * methods write to the private "user" preferences file.
 */
package com.miraRen.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.miraRen.application.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Tools {
	/**
	 * Returns false when no location service is available, otherwise whether the GPS provider is
	 * enabled.
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		if (locationManager == null) {
			return false;
		}
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Picks a zoom from 3 to 19 using the larger of latitude span per screen-width pixel and
	 * longitude span per screen-height pixel; each threshold halves and the zoom rises by one.
	 * Example: a latitude span of 1,000,000 on a 1000-pixel-wide screen gives 1000, which is not
	 * above 512*2.156 (1103.9) but is above 256*2.156 (551.9), so 11.
	 */
	public static int getAdaptZoomLevel(double windowSpanLat,
			double windowSpanLng, Activity act) {

		double maxDistinceScreen = Math.max(windowSpanLat
				/ act.getWindowManager().getDefaultDisplay().getWidth(),
				windowSpanLng
						/ act.getWindowManager().getDefaultDisplay()
								.getHeight());

		if (maxDistinceScreen > 65536 * 2.156) {
			return 3;
		} else if (maxDistinceScreen > 32768 * 2.156) {
			return 4;
		} else if (maxDistinceScreen > 16348 * 2.156) {
			return 5;
		} else if (maxDistinceScreen > 8192 * 2.156) {
			return 6;
		} else if (maxDistinceScreen > 4096 * 2.156) {
			return 7;
		} else if (maxDistinceScreen > 2048 * 2.156) {
			return 8;
		} else if (maxDistinceScreen > 1024 * 2.156) {
			return 9;
		} else if (maxDistinceScreen > 512 * 2.156) {
			return 10;
		} else if (maxDistinceScreen > 256 * 2.156) {
			return 11;
		} else if (maxDistinceScreen > 128 * 2.156) {
			return 12;
		} else if (maxDistinceScreen > 64 * 2.156) {
			return 13;
		} else if (maxDistinceScreen > 32 * 2.156) {
			return 14;
		} else if (maxDistinceScreen > 16 * 2.156) {
			return 15;
		} else if (maxDistinceScreen > 8 * 2.156) {
			return 16;
		} else if (maxDistinceScreen > 4 * 2.156) {
			return 17;
		} else if (maxDistinceScreen > 2 * 2.156) {
			return 18;
		} else {
			return 19;
		}
	}

	/**
	 * Returns null for null, blank or unparseable text; parsing here and formatting below use the
	 * device's default time zone.
	 */
	public static Date strToYYYY_MM_DD_HH_MM_SS(String str) {
		if ((str == null) || (str.trim().equals("")))
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	public static String yyyy_mm_dd_hh_mm_ssToStr(Date date) {
		if (date == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	public static boolean isNetworkAndGpsOK(Activity act) {
		if (!isNetworkAvailable(act)) {
			return false;
		}
		if (!isGpsEnabled(act)) {
			return false;
		}
		return true;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null)
			return info.isConnected();
		return false;
	}

	/**
	 * Returns null without a telephony service; otherwise the line number as the platform reports
	 * it, which can itself be null or empty.
	 */
	public static String getMyPhoneNum(Activity act) {
		String myPhoneNum;
		TelephonyManager tMgr = ((TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE));
		if (tMgr != null) {
			myPhoneNum = tMgr.getLine1Number();
		} else {
			myPhoneNum = null;
		}
		return myPhoneNum;
	}

	/**
	 * Removes ASCII commas and question marks and full-width commas, full stops and question
	 * marks; ASCII full stops stay, so "好，的。ok." becomes "好的ok.".
	 */
	public static String strAfterDeleteSign( StringBuffer sb ){
		String strTemp = sb.toString().replaceAll(",", "");
		strTemp = strTemp.replaceAll("，", "");
		strTemp = strTemp.replaceAll("。", "");
		strTemp = strTemp.replaceAll("\\?", "");
		strTemp = strTemp.replaceAll("？", "");
	    return strTemp;
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	public static String getCurrentVersion(Activity act){
		try {
		    return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
	}
	
	// 逐段按数字比较版本号(如1.10.2)，前者新返回正数
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Missing or empty segments count as 0, so 1.2 equals 1.2.0; for 1.10.2 against 1.9
			// the second segment gives 10 - 9 = 1. A non-numeric segment makes parseInt throw.
			int x = i < a.length && !a[i].equals("") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && !b[i].equals("") ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x - y;
		}
		return 0;
	}

	// strips the <K>...</K> wrapper; returns null unless the content is a {...} block
	public static String trimHeadTail( String str ){
		String retStr = null;
		// Seven characters is the bare <K></K> wrapper, so anything that short cannot hold a body.
		// Example: "<k>{a:1}</k>" yields "{a:1}".
		if (str == null || str.trim().equals("") || str.trim().length()<=7) {
			return null;
		}
		if (str.toUpperCase().trim().startsWith("<K>")) {
			if (str.toUpperCase().trim().endsWith("</K>")) {
				// Only the first opening and first closing tag are removed, matched
				// case-insensitively.
				retStr = str.replaceFirst("(?i)<K>", "").trim();
				retStr = retStr.replaceFirst("(?i)</K>", "").trim();
				if (retStr.trim().startsWith("{") && retStr.trim().endsWith("}")) {
					return retStr;
				}else{
					return null;
				}
			}
			else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Saves the id under userId in the private "user" preferences with a blocking commit, then
	 * sets it on the App instance, so the application context must be an App.
	 */
	public static void writeClientPhoneToLocal(Activity act, String phoneNoTxt) {
		SharedPreferences sharedPreferences = act.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userId", phoneNoTxt);
		editor.commit();
		
		((App) act.getApplicationContext()).setUserId( phoneNoTxt );
	}

	/**
	 * Prints a logcat dump to standard output line by line, running logcat -c and waiting for it
	 * after each line read; exceptions are only printed.
	 */
	public static void getLog() {
		System.out.println("--------func start--------");
		try {
			ArrayList<String> cmdLine = new ArrayList<String>();
			cmdLine.add("logcat");
			cmdLine.add("-d");
			
			ArrayList<String> clearLog =new ArrayList<String>();
			clearLog.add("logcat");
			clearLog.add("-c");
			Process p = Runtime.getRuntime().exec(
					cmdLine.toArray(new String[cmdLine.size()]));
			String line;
			BufferedReader read = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			while ((line=read.readLine())!=null) {
				Runtime.getRuntime().exec(clearLog.toArray(new String[clearLog.size()])).waitFor();
				System.out.println(line);
			}
			if (line ==null) {
				System.out.println("--   is null   --");
			}
			read.close();
			p.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("--------func end--------");
	}
	
	/**
	 * Sets isNewUser to false in the same "user" preferences file.
	 */
	public static void writeClientNotNew(Activity act){

		SharedPreferences sharedPreferences = act.getSharedPreferences("user",Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isNewUser", false);
		editor.commit();
	}
	
	
}
