/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * A change of the map's centre and/or zoom level (see MapStatusUpdateFactory).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
