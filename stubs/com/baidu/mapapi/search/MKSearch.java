// Stand-in for the Baidu map SDK 2.x search service, which cannot be had: it searches a small
// place list shipped in stubs/places.tsv (name, address, city, lon, lat) and answers through the
// listener on the main thread, a moment later, as a network answer comes after what the caller
// queued right after its request. A request made before init() is refused (-1) and never answered.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final int NEAREST = 5;
	private static final int ANSWER_DELAY_MILLIS = 50;
	private static List<MKPoiInfo> places = null;

	private MKSearchListener listener = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	static synchronized List<MKPoiInfo> places() {
		if (places == null) {
			places = new ArrayList<MKPoiInfo>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						MKSearch.class.getResourceAsStream("/places.tsv"), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = line.split("\t");
					if (f.length < 5 || line.startsWith("#")) {
						continue;
					}
					MKPoiInfo info = new MKPoiInfo();
					info.name = f[0];
					info.address = f[1];
					info.city = f[2];
					info.pt = new GeoPoint((int) (Double.parseDouble(f[4]) * 1e6),
							(int) (Double.parseDouble(f[3]) * 1e6));
					places.add(info);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return places;
	}

	/** Distance in metres between two points. */
	static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	private int deliver(Runnable r) {
		if (listener == null) {
			return -1;
		}
		mainHandler.postDelayed(r, ANSWER_DELAY_MILLIS);
		return 0;
	}

	/**
	 * The policy is ignored here, whereas in the SDK it sets how driving routes are chosen.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/**
	 * Here the address comes from the nearest listed place by great-circle distance, as its city
	 * plus its address, and the POI list holds up to five nearest places, instead of the SDK's
	 * geocoding service.
	 */
	public int reverseGeocode(final GeoPoint pt) {
		final List<MKPoiInfo> near = new ArrayList<MKPoiInfo>(places());
		Collections.sort(near, new Comparator<MKPoiInfo>() {
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return distance(pt, a.pt) - distance(pt, b.pt);
			}
		});
		return deliver(new Runnable() {
			public void run() {
				if (near.isEmpty()) {
					listener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.type = MKAddrInfo.MK_REVERSEGEOCODE;
				info.geoPt = pt;
				info.addressComponents.city = near.get(0).city;
				info.strAddr = near.get(0).city + near.get(0).address;
				info.poiList = new ArrayList<MKPoiInfo>(near.subList(0, Math.min(NEAREST, near.size())));
				listener.onGetAddrResult(info, 0);
			}
		});
	}

	public int suggestionSearch(String key, String city) {
		final List<MKSuggestionInfo> found = new ArrayList<MKSuggestionInfo>();
		for (MKPoiInfo p : places()) {
			if (key != null && !key.trim().equals("") && p.name.contains(key.trim())) {
				MKSuggestionInfo s = new MKSuggestionInfo();
				s.key = p.name;
				found.add(s);
			}
		}
		return deliver(new Runnable() {
			public void run() {
				if (found.isEmpty()) {
					listener.onGetSuggestionResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					listener.onGetSuggestionResult(new MKSuggestionResult(found), 0);
				}
			}
		});
	}

	/**
	 * Start, end and cities are ignored here: every walking search succeeds with one plan of one
	 * empty route, whereas the SDK plans a route between the two nodes.
	 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		List<MKRoute> routes = new ArrayList<MKRoute>();
		routes.add(new MKRoute());
		List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
		plans.add(new MKRoutePlan(routes));
		final MKWalkingRouteResult result = new MKWalkingRouteResult(plans);
		return deliver(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
	}
}
