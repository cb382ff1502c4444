// Stand-in for the Baidu map SDK 2.x: a plain android View that keeps its overlays, zoom and
// centre; the map renderer itself is not rebuilt, so nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	int zoomLevel = 12;
	GeoPoint center = new GeoPoint(0, 0);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onRestoreInstanceState(Bundle state) {
	}
}
