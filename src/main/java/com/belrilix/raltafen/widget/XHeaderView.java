/*
 * The pull-to-refresh header of XListView, with an arrow, a progress indicator and a hint. Its
 * container starts at zero height, and XListView grows it through setVisibleHeight as the user
 * pulls down. setState moves through NORMAL, READY and LOADING, rotating the arrow and changing
 * the hint on each transition. getVisibleHeight reads the laid-out height, so it reflects
 * setVisibleHeight only after a layout pass.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class XHeaderView extends LinearLayout {

	private LinearLayout container;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private final int rotateDuration = 180;
	/**
	 * The previous state, which setState compares against to choose the arrow animation.
	 */
	private int state = 0;
	private boolean stateLocked;
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	public XHeaderView(Context context) {
		super(context);
		init(context);
	}

	public XHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The container starts with zero height, so the header takes no space until it is pulled.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.vw_header, null);
		addView(container, params);
		setGravity(80);

		// These lookups search the container just added, which holds the header layout's views.
		arrowImage = (ImageView) findViewById(R.id.header_arrow);
		hintText = (TextView) findViewById(R.id.header_hint_text);
		progressBar = (ProgressBar) findViewById(R.id.header_progressbar);

		// The arrow turns to -180 degrees on entering READY and back to 0 when returning to
		// NORMAL. Fill-after keeps it at the end angle.
		rotateUpAnimation = new RotateAnimation(0.0F, -180.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rotateUpAnimation.setDuration((long) rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rotateDownAnimation.setDuration((long) rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		if (state == this.state && stateLocked) {
			stateLocked = true;
			return;
		}
		if (state == STATE_LOADING) {
			// The arrow's animation is cleared before hiding it, so it shows unrotated when it
			// next appears.
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// Only a return from READY rotates the arrow back; coming from LOADING simply clears
			// any leftover rotation.
			if (this.state == STATE_READY) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_LOADING) {
				arrowImage.clearAnimation();
			}
			hintText.setText("Pull to refresh");
			break;
		case STATE_READY:
			// The arrow flips up only on first entering READY, not on every move made while
			// already ready.
			if (this.state != STATE_READY) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText("Release to refresh");
			}
			break;
		case STATE_LOADING:
			hintText.setText("Refreshing");
			break;
		}
		this.state = state;
	}

	public void setVisibleHeight(int height) {
		// Negative heights clamp to 0, for example when a fast upward drag overshoots.
		if (height < 0) {
			height = 0;
		}
		LayoutParams layoutParams = (LayoutParams) container
				.getLayoutParams();
		layoutParams.height = height;
		container.setLayoutParams(layoutParams);
	}

	public int getVisibleHeight() {
		return container.getHeight();
	}

}
