/*
 * Draws 27 index labels in equal rows and maps a touch's Y position to a row. When the row under
 * the finger changes, it calls the listener, shows the label in the optional TextView and redraws
 * with that row highlighted. setChoose highlights a label without calling the listener. On release
 * the TextView hides and the background clears, but the highlight stays.
 */
package com.miverex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miverex.utils.DensityUtils;

/**
 * 好友列表右侧的字母索引条：A-Z和#，按住或滑动时回调所在的字母，并在setTextView的TextView里显示它。
 */
public class SideBar extends View {

	/**
	 * Row order for both drawing and touch mapping: index 0 is the top row and 26 is '#'.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 选中的字母下标，-1为没有 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	/**
	 * 选中字母s（列表滚动时跟随第一条可见记录的首字母）
	 */
	public void setChoose(String s) {
		choose = -1;
		for (int i = 0; i < letters.length; i++) {
			if (letters[i].equals(s)) {
				choose = i;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 550 px tall bar gives 20 px rows and leaves 10 px unused at the
		// bottom.
		int singleHeight = height / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(DensityUtils.dp2px(getContext(), 12));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline is the row's middle plus half the text size, which roughly centres the
			// glyph.
			float yPos = singleHeight * i + singleHeight / 2 + paint.getTextSize() / 2;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// Y maps to a row by proportion: y 250 in a 540 px bar gives 250 / 540 * 27 = 12.5, which
		// is row 12, 'M'; results out of range are ignored below.
		final int c = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x22000000);
			// Only a change of row fires, so holding on one letter reports it once.
			if (oldChoose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
