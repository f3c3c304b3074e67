/*
 * RadioButton that can draw a small filled dot on top of its normal content. setTipOn sets a flag
 * and invalidates the view. onDraw then paints the dot after the button's own drawing, taking
 * size, offsets and color from DotStyle, which converts fixed dp values to pixels once when the
 * button is constructed.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belrilix.raltafen.R;

/**
 * 带有提示点的RadioButton.
 */
public class DotMsgRadioButton extends RadioButton {
	private DotStyle dotStyle;
	private boolean tipOn = false;

	public DotMsgRadioButton(Context context) {
		super(context);
		initDotStyle();
	}

	public DotMsgRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDotStyle();
	}

	public DotMsgRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDotStyle();
	}

	private void initDotStyle() {
		dotStyle = new DotStyle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The default spot is the top-right corner. If there is a top drawable with a known width,
		// the dot moves to just right of that centered icon. Example at density 2: radius 10,
		// offsets 6; a 200 px wide button gives x 184 and y 16, or x 134 with a 48 px icon.
		if (tipOn) {
			float offsetX = getWidth() - dotStyle.offsetX - dotStyle.radius;
			float offsetY = dotStyle.offsetY + dotStyle.radius;
			Drawable img = getCompoundDrawables()[1];
			if (img != null) {
				int width = img.getIntrinsicWidth();
				if (width > 0) {
					offsetX = getWidth() / 2 + width / 2 + dotStyle.radius;
				}
			}

			// This borrows the button's text paint, so its color is put back after the circle is
			// drawn to keep the label's color unchanged.
			Paint mPaintDot = getPaint();
			int curcolor = mPaintDot.getColor();
			mPaintDot.setColor(dotStyle.color);
			mPaintDot.setStyle(Paint.Style.FILL);
			canvas.drawCircle(offsetX, offsetY, dotStyle.radius, mPaintDot);
			mPaintDot.setColor(curcolor);

		}
	}

	/**
	 * 设置是否显示小点
	 */
	public void setTipOn(boolean on) {
		tipOn = on;
		invalidate();
	}

	/**
	 * 小点样式
	 */
	private class DotStyle {
		int radius;// 小点半径
		int offsetY;// 小点的竖向位置(像素单位)
		int offsetX;// 小点的横向位置(像素单位)
		int color;// 小点颜色

		public DotStyle() {
			float scale = getContext().getResources().getDisplayMetrics().density;
			radius = (int) (5 * scale);
			offsetY = (int) (3 * scale);
			offsetX = (int) (3 * scale);
			color = getContext().getResources().getColor(R.color.red);
		}
	}
}
