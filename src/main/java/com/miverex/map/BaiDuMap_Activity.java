/*
 * Map picker screen. It starts at the intent's "ditu" coordinates or, without them, at the
 * geocoded "dizhi" address, and each map tap moves the label to the tapped point. showInfoWin is
 * the single place that records curLatLng, so the starting point, a geocode result and taps all
 * count as a selection. Confirm returns "longitude,latitude" under "content" with RESULT_OK; while
 * nothing is selected, as when geocoding is still pending or has failed, it asks the user to pick
 * a point.
 */
package com.miverex.map;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.utils.T;

/**
 * 地图选点：显示传入的位置（没有坐标时按地址查找），点击地图移动标记，确定后返回 "经度,纬度"
 */
public class BaiDuMap_Activity extends BaseActivityNoRefresh implements OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;
	private View dituInfoView;
	private TextView tv_ditu_dizhi;
	private String dizhi;// 地址
	private String ditu;// "经度,纬度" 或 ""
	/**
	 * Null until showInfoWin first runs; the confirm button refuses to return while it is null.
	 */
	private LatLng curLatLng;// 当前选中的位置

	@Override
	public void initView() {
		setContentView(R.layout.activity_baidumap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		dituInfoView = View.inflate(getApplicationContext(), R.layout.textview, null);
		tv_ditu_dizhi = (TextView) dituInfoView.findViewById(R.id.tv_ditu);
	}

	@Override
	public void initData() {
		dizhi = getIntent().getStringExtra("dizhi");
		ditu = getIntent().getStringExtra("ditu");

		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 点击地图移动标记
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap moves the label and the selection without recentring the map.
				showInfoWin(latLng);
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Point-of-interest taps are not handled here and do not call showInfoWin.
				return false;
			}
		});

		// ditu is "lng,lat", longitude first.
		if (!TextUtils.isEmpty(ditu) && ditu.contains(",")) {
			String[] splits = ditu.split(",");
			// Same "lng,lat" order as the returned value: "116.40,39.91" becomes LatLng(39.91,
			// 116.40).
			LatLng latLng = new LatLng(Double.parseDouble(splits[1]), Double.parseDouble(splits[0]));
			// Centred once here; later taps leave the view where the user put it.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			showInfoWin(latLng);
		} else {
			mSearch.geocode(new GeoCodeOption().city("").address(dizhi));
		}
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("项目地图");
		base_tv_right.setVisibility(View.VISIBLE);
		base_tv_right.setText("确定");
		base_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curLatLng == null) {
					T.showShort(getApplicationContext(), "请在地图上点选位置");
				} else {
					Intent intent = new Intent();
					// Longitude first, matching the order initData parses, so the result can be
					// passed back in as "ditu".
					intent.putExtra("content", curLatLng.longitude + "," + curLatLng.latitude);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 清除之前的标记，在选中的位置显示地址
	 */
	private void showInfoWin(LatLng latLng) {
		// Recorded before drawing, so confirm returns exactly the point the label marks.
		curLatLng = latLng;
		mBaiduMap.clear();
		tv_ditu_dizhi.setText(dizhi);
		InfoWindow mInfoWindow = new InfoWindow(dituInfoView, latLng, 0);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 将地图中心点设置到查到的位置
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			showInfoWin(result.getLocation());
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}
}
