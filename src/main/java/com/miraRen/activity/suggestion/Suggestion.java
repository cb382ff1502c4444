/*
 * Destination input. Each edit of the text box runs a Baidu suggestion search in the current city,
 * and the results replace the list contents when MySearchListener receives them. The user either
 * taps a suggestion or confirms the typed text. Both paths finish with RESULT_OK and the extras
 * add and addtype, where the type tells which path was taken. The back button finishes with no
 * result and changes Reservation's static flags instead.
 */
package com.miraRen.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.application.App;

/**
 * 目的地输入：百度地图联想搜索
 */
public class Suggestion extends BaseActivity {
	private EditText editText = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * init runs before the text watcher is attached, so no search can start on an uninitialised
	 * MKSearch.
	 */
	private MKSearch mMKSearch = null;
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setContentView(R.layout.activity_suggestion);
		mMKSearch = new MKSearch();
		mMKSearch.init(app.getBaiduMapManager(), new MySearchListener());
		// Starts empty. Rows are filled only from search results, with each key shown in the
		// suggestion_details text view.
		adapter = new ArrayAdapter<String>(this, R.layout.suggestion_item, R.id.suggestion_details);
		ListView listView = (ListView) findViewById(R.id.suggestion_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marked "suggestion" so the caller can tell a picked suggestion from free text,
				// which is marked "input".
				back(adapter.getItem(position), "suggestion");
			}
		});
		editText = (EditText) findViewById(R.id.suggestion_et);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The city is read from SearchDriverNear.myLocationCity as it stands at each
				// keystroke.
				mMKSearch.suggestionSearch(s.toString(), SearchDriverNear.myLocationCity);
			}
		});
		String key = getIntent().getStringExtra("key");
		// This runs after the watcher is added, so a screen opened with a key searches for it at
		// once. A missing key becomes an empty box.
		editText.setText(key == null ? "" : key);
		((Button) findViewById(R.id.make_sure_add)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Free text is returned exactly as typed, without trimming, even when it is empty.
				back(editText.getText().toString(), "input");
			}
		});
		((Button) findViewById(R.id.back_sug)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Reservation.toLine = false;
				Reservation.forClearEnd = true;
				finish();
			}
		});
	}

	private void back(String add, String addtype) {
		// toLine is cleared on both the pick path and the cancel path.
		Reservation.toLine = false;
		Intent intent = new Intent();
		intent.putExtra("add", add);
		intent.putExtra("addtype", addtype);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class MySearchListener implements MKSearchListener {
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			// Clearing first means a failed or empty search empties the list rather than leaving
			// stale suggestions. Only a non-null result with iError 0 refills it.
			adapter.clear();
			if (result != null && iError == 0) {
				for (int i = 0; i < result.getSuggestionNum(); i++) {
					adapter.add(result.getSuggestion(i).key);
				}
			}
		}

		/**
		 * The remaining callbacks are required by MKSearchListener. Only suggestionSearch is ever
		 * issued here, so they do nothing.
		 */
		public void onGetAddrResult(MKAddrInfo result, int iError) {
		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		}

		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}
	}
}
