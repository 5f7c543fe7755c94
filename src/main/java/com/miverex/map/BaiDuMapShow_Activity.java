/*
 * Read-only map screen that puts an address label on the map. The intent's "ditu" coordinates are
 * used directly when present; otherwise the "dizhi" address is geocoded and the result callback
 * places the label. showInfoWin recentres the map and shows the label at a point. The map view
 * follows the activity's pause, resume and destroy, and the geocoder is destroyed along with it.
 */
package com.miverex.map;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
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

/**
 * 地图查看：显示传入的位置（没有坐标时按地址查找）和地址
 */
public class BaiDuMapShow_Activity extends BaseActivityNoRefresh implements OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;
	private View dituInfoView;
	private TextView tv_ditu_dizhi;
	private String dizhi;// 地址
	private String ditu;// "经度,纬度" 或 ""

	@Override
	public void initView() {
		setContentView(R.layout.activity_baidumap_show);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Inflated once; every info window reuses this same label view.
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

		// ditu is "lng,lat", longitude first.
		if (!TextUtils.isEmpty(ditu) && ditu.contains(",")) {
			String[] splits = ditu.split(",");
			// Example: "116.40,39.91" splits into ["116.40", "39.91"]. LatLng takes latitude
			// first, so this becomes LatLng(39.91, 116.40).
			showInfoWin(new LatLng(Double.parseDouble(splits[1]), Double.parseDouble(splits[0])));
		} else {
			// An empty city searches by the address alone; the answer arrives asynchronously in
			// onGetGeoCodeResult.
			mSearch.geocode(new GeoCodeOption().city("").address(dizhi));
		}
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("项目地图");
	}

	/**
	 * 地图中心移到该位置并显示地址
	 */
	private void showInfoWin(LatLng latLng) {
		// Clearing first removes the previous info window, so only one label is shown.
		mBaiduMap.clear();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		tv_ditu_dizhi.setText(dizhi);
		InfoWindow mInfoWindow = new InfoWindow(dituInfoView, latLng, 0);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed result nothing is drawn, and the map keeps its default centre.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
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
