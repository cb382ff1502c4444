/*
 * Lets the user pick a start location, either from the nearby places SearchDriverNear has already
 * collected or from a map via SelectPosition. The nearby list can be filtered by an optional key
 * extra. Both paths end in back, which returns the location and geo point in a RESULT_OK intent
 * under SelectPosition's extra names. The back button returns no result; it only changes
 * Reservation's static toPoi and forClearStart flags.
 */
package com.miraRen.activity.mypoi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.orderOnline.SelectPosition;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 出发地选择：定位附近的地点，或在地图上选点
 */
public class Mypoilist extends BaseActivity {
	/**
	 * A filtered snapshot built once in onCreate. The adapter reads only this list, so later
	 * changes to SearchDriverNear.poilist are not shown.
	 */
	private List<Mypoi> pois = new ArrayList<Mypoi>();
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setContentView(R.layout.poilist);
		String key = getIntent().getStringExtra("key");
		for (Mypoi poi : SearchDriverNear.poilist) {
			// A null or blank key keeps every place. Otherwise the trimmed key must occur in the
			// name or in a non-null address; for example, the key " 机场 " keeps a place named
			// "首都机场". getName() is called without a null check, so every place needs a name
			// whenever a key is given.
			if (key == null || key.trim().equals("") || poi.getName().contains(key.trim())
					|| (poi.getAddress() != null && poi.getAddress().contains(key.trim()))) {
				pois.add(poi);
			}
		}
		ListView listView = (ListView) findViewById(R.id.poilist);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return pois.size();
			}

			public Object getItem(int position) {
				return pois.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The list reuses rows, and both text views are overwritten on every call, so
					// a recycled row never keeps the previous place's text.
					convertView = getLayoutInflater().inflate(R.layout.poiitem, null);
				}
				((TextView) convertView.findViewById(R.id.poiname)).setText(pois.get(position).getName());
				((TextView) convertView.findViewById(R.id.poiadd)).setText(pois.get(position).getAddress());
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A nearby place carries no geo point, so an empty string is returned in its
				// place.
				back(pois.get(position).getName(), "");
			}
		});
		((Button) findViewById(R.id.poilist_b)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The map picker's answer comes back through onActivityResult below and is passed
				// straight on to this screen's caller.
				startActivityForResult(new Intent(Mypoilist.this, SelectPosition.class),
						SelectPosition.SELECTPOSITION_REQUESTCODE_REQUEST);
			}
		});
		((Button) findViewById(R.id.back_poi)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving without a pick sets no result. AddressTest shows Reservation's start
				// field empty afterwards.
				Reservation.toPoi = false;
				Reservation.forClearStart = true;
				finish();
			}
		});
	}

	private void back(String location, String geoPoint) {
		// toPoi is cleared on every exit path, whether or not a place was picked.
		Reservation.toPoi = false;
		Intent intent = new Intent();
		intent.putExtra(SelectPosition.STRING_INTENT_LOCATION, location);
		intent.putExtra(SelectPosition.STRING_INTENT_GEOPOINT, geoPoint);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled map pick, or one with no data, leaves this screen open so the user can still
		// choose from the list.
		if (requestCode == SelectPosition.SELECTPOSITION_REQUESTCODE_REQUEST && resultCode == RESULT_OK
				&& intent != null) {
			back(intent.getStringExtra(SelectPosition.STRING_INTENT_LOCATION),
					intent.getStringExtra(SelectPosition.STRING_INTENT_GEOPOINT));
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
