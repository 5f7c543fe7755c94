/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * The outcome of a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
