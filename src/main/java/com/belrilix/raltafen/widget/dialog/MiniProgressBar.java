/*
 * A ProgressBar that draws its progress as a white percentage label centred over the bar. Each
 * setProgress call recomputes the label from progress and max, and onDraw paints that label after
 * the bar itself.
 */
package com.belrilix.raltafen.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带文字的小进度条
 * 显示： 4% 6% ... 以此类推
 */
public class MiniProgressBar extends ProgressBar {
	private Paint paint;

	/**
	 * 进度文字
	 **/
	private String progressText;

	public MiniProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public MiniProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MiniProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
    @Override  
    public synchronized void setProgress(int progress) {  
        super.setProgress(progress);  
        setTextProgress(progress);  
    }  

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rect = new Rect();
		paint.getTextBounds(progressText, 0, progressText.length(), rect);
		
		// Subtracting the text bounds' centre from the view's centre puts the middle of the label
		// at the middle of the bar.
		int x = MiniProgressBar.this.getWidth() / 2 - rect.centerX();
		int y = MiniProgressBar.this.getHeight() / 2 - rect.centerY();
		
		paint.setTextSize(30);  
        canvas.drawText(progressText, x, y, paint);  
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	/**
	 * 使进度条的进度和文字保持同步
	 * @param progress
	 */
	private void setTextProgress(int progress) {
		// The percentage is truncated, not rounded: progress 2 of max 3 gives 0.666…, shown as
		// "66%", and 37 of 50 gives "74%".
		float pro = 1.0f * progress / MiniProgressBar.this.getMax();
		progressText = (int)(pro * 100) + "%";
	}
}
