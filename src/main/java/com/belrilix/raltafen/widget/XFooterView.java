/*
 * The footer of XListView, with a hint text, a progress indicator and three states: NORMAL, READY
 * and LOADING. setState swaps which of the hint and the progress view is visible and sets the
 * hint. XListView uses the bottom margin as the distance the list has been pulled up, and its
 * scroller animates the margin back to 0. hideFooter and showFooter collapse the footer to zero
 * height or restore it.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class XFooterView extends LinearLayout {

	private View footerView;
	private View progressBar;
	private TextView hintText;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private final int rotateDuration = 180;
	/**
	 * The current state, one of the three constants below; it starts as NORMAL.
	 */
	private int state = 0;
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	public XFooterView(Context context) {
		super(context);
		init(context);
	}

	public XFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.vw_footer,
				null);
		// These LinearLayout params are what later getLayoutParams casts rely on.
		footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(footerView);

		progressBar = footerView
				.findViewById(R.id.footer_progressbar);
		hintText = (TextView) footerView
				.findViewById(R.id.footer_hint_text);

		rotateUpAnimation = new RotateAnimation(0.0F, 180.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rotateUpAnimation.setDuration((long) rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(180.0F, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rotateDownAnimation.setDuration((long) rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so callers can set it on every touch move
		// without resetting the text.
		if (state == this.state) {
			return;
		}
		// In LOADING the hint is hidden and the progress indicator shown; the other states do the
		// reverse. INVISIBLE keeps the footer's height steady.
		if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.INVISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			hintText.setText("Load more");
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				hintText.setText("Release to load more");
			}
			break;
		case STATE_LOADING:
			break;
		}
		this.state = state;
	}

	/**
	 * 设置底部bar距底部的间距
	 * 
	 * @param bottomMargin
	 */
	public void setBottomMargin(int bottomMargin) {
		// Negative margins are ignored, so a pull that would go below zero leaves the last margin
		// in place.
		if (bottomMargin < 0) {
			return;
		}
		LayoutParams layoutParams = (LayoutParams) footerView
				.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
		footerView.setLayoutParams(layoutParams);
	}

	public int getBottomMargin() {
		LayoutParams layoutParams = (LayoutParams) footerView
				.getLayoutParams();
		return layoutParams.bottomMargin;
	}

	public void hideFooter() {
		LayoutParams layoutParams = (LayoutParams) footerView
				.getLayoutParams();
		// Zero height collapses the footer while it stays attached to the list.
		layoutParams.height = 0;
		footerView.setLayoutParams(layoutParams);
	}

	public void showFooter() {
		LayoutParams layoutParams = (LayoutParams) footerView
				.getLayoutParams();
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		footerView.setLayoutParams(layoutParams);
	}

}
