// Stand-in for the Baidu map SDK 2.x: a layer of marked points; populate() takes the items
// from the subclass.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract T createItem(int i);

	public abstract int size();

	protected void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public T getItem(int i) {
		return items.get(i);
	}
}
