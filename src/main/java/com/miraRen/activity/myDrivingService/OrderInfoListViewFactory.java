/*
 * Adds a clickable load-more footer to an order ListView and routes its clicks to the owning
 * MyDrivingService.
 */
package com.miraRen.activity.myDrivingService;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miraRen.R;

/**
 * 订单列表：底部“加载更多”
 */
public class OrderInfoListViewFactory {
	private MyDrivingService act = null;

	public ListView createMyListView(MyDrivingService act, ListView listView) {
		this.act = act;
		View footerView = LayoutInflater.from(act).inflate(R.layout.list_footerview, null);
		LinearLayout loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLayout);
		loadMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The act field is read at click time, not when the footer is built. If the same
				// factory is later used for another screen, this footer calls that newer screen's
				// loadMore.
				OrderInfoListViewFactory.this.act.loadMore();
			}
		});
		listView.addFooterView(footerView);
		return listView;
	}
}
