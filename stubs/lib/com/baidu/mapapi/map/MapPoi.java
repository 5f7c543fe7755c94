/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * A point of interest on the map. This map draws no points of interest, so none is ever tapped.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
