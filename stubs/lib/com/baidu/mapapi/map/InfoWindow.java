/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * A view shown over the map at a point, its bottom centre yOffset pixels above the point.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
