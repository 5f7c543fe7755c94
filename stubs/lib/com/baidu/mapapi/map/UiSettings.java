/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * Gesture switches of a map. The plain map here pans and zooms by no gesture anyway; taps still
 * reach the click listener, as with the real map.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	boolean allGesturesEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
