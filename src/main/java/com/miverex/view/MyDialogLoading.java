/*
 * Loading dialog that spins an image with the rotate_center animation at a linear rate over a
 * lightly dimmed background. After the first showing, each show() reloads and restarts that
 * animation.
 */
package com.miverex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.miverex.R;

public class MyDialogLoading extends Dialog {

	Context context;
	private ImageView iv_image;
	String msg;
	private Window window;
	private WindowManager.LayoutParams params;
	private AnimationSet myAnimation_Rotate;
	private LinearInterpolator lin;

	public MyDialogLoading(Context context) {
		super(context, R.style.loading_dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loading_dialog);

		// The cast requires rotate_center to load as an AnimationSet.
		myAnimation_Rotate = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.rotate_center);
		lin = new LinearInterpolator();
		myAnimation_Rotate.setInterpolator(lin);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_image.setAnimation(myAnimation_Rotate);

		window = getWindow();
		params = window.getAttributes();
		// At 0.1f the content behind the dialog is dimmed only slightly, on the 0 (no dim) to 1
		// (full black) scale.
		params.dimAmount = 0.1f;
		window.setAttributes(params);
	}

	@Override
	public void show() {
		// onCreate runs inside the first super.show(), so on that call the animation is still null
		// and is set up in onCreate. On later calls a fresh instance is loaded and started, so the
		// spin begins again.
		if (myAnimation_Rotate != null) {
			myAnimation_Rotate = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.rotate_center);
			myAnimation_Rotate.setInterpolator(lin);
			iv_image.setAnimation(myAnimation_Rotate);
			myAnimation_Rotate.start();
		}
		// Any exception from showing the window is swallowed, so the dialog may simply not appear.
		try {
			super.show();
		} catch (Exception e) {
		}
	}
}
