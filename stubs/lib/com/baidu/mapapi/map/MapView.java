/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * A plain map view: a flat background with a grid, a mark at the centre and its coordinates. A
 * tap becomes a LatLng by a linear mapping around the centre (the degrees a pixel spans at the
 * current zoom level) and goes to the map's click listener. Info windows are child views placed
 * over their point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector detector;
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4D8);
		density = getResources().getDisplayMetrics().density;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (map.clickListener != null) {
					map.clickListener.onMapClick(toLatLng(e.getX(), e.getY()));
				}
				return true;
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		// This map draws no zoom controls.
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.hideInfoWindow();
		map.clickListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	// Degrees one pixel spans: 256 (density-independent) pixels show the whole 360 degrees at
	// zoom 0, and each zoom level halves that.
	private double degreesPerPixel() {
		return 360.0 / (256.0 * density * Math.pow(2, map.zoom));
	}

	LatLng toLatLng(float x, float y) {
		double d = degreesPerPixel();
		double lat = map.center.latitude - (y - getHeight() / 2f) * d;
		double lng = map.center.longitude + (x - getWidth() / 2f) * d;
		return new LatLng(Math.max(-85, Math.min(85, lat)), lng);
	}

	private float toX(LatLng p) {
		return (float) (getWidth() / 2f + (p.longitude - map.center.longitude) / degreesPerPixel());
	}

	private float toY(LatLng p) {
		return (float) (getHeight() / 2f - (p.latitude - map.center.latitude) / degreesPerPixel());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow w = map.infoWindow;
		if (w != null && w.view.getParent() == this) {
			int width = w.view.getMeasuredWidth();
			int height = w.view.getMeasuredHeight();
			int x = Math.round(toX(w.position)) - width / 2;
			int y = Math.round(toY(w.position)) - w.yOffset - height;
			w.view.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float step = 48 * density;
		paint.setStrokeWidth(1);
		paint.setColor(0xFFD2CCBB);
		for (float x = (w / 2f) % step; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (float y = (h / 2f) % step; y < h; y += step) {
			canvas.drawLine(0, y, w, y, paint);
		}
		paint.setColor(0xFFD0021B);
		canvas.drawCircle(w / 2f, h / 2f, 6 * density, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(12 * density);
		canvas.drawText(String.format("%.6f, %.6f", map.center.longitude, map.center.latitude),
				8 * density, h - 8 * density, paint);
	}
}
