/*
 * Animates a copy of a TextView's text flying from that view toward an EditText, then writes the
 * text into the EditText. A temporary TextView is added to the root layout at the target's
 * position. It is translated by the negated screen offset between the two views. When the
 * animation ends, the EditText takes the text and the temporary view is removed.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextFlyHelper {
	
	private static int duration = 1000;
	
	public static void playFlyAnimation(final Context context, final RelativeLayout rootLayout,
			final EditText fromView, final TextView toView) {
		int[] fromLocation = new int[2];
		fromView.getLocationOnScreen(fromLocation);
		
		int[] toLocation = new int[2];
		toView.getLocationOnScreen(toLocation);
		
		int[] rootLocation = new int[2];
		rootLayout.getLocationOnScreen(rootLocation);
		
		// Moves the landing point to one text size left of the edit's centre. For example, width
		// 400 and text size 40 give 160; with from x 100 and to x 300, xDelta is 40, so the copy
		// ends at x 260.
		int xOffset = (int) (fromView.getWidth() / 2 - fromView.getTextSize());
		int xDelta = toLocation[0] - fromLocation[0] - xOffset;
		
		// 距离顶部再减少距离
		int yDelta = toLocation[1] - fromLocation[1] - fromView.getTotalPaddingTop();
		
		// Negated deltas move the copy from the target back toward the source. setFillAfter keeps
		// it at the end point until the end listener removes it.
		TranslateAnimation anim = new TranslateAnimation(0, -xDelta, 0, -yDelta);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		final TextView flyingText = new TextView(context);
		flyingText.setText(toView.getText());
		flyingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fromView.getTextSize());
		
		layoutParams.leftMargin = toLocation[0] - rootLocation[0];
		layoutParams.topMargin = toLocation[1] - rootLocation[1];
		
		rootLayout.addView(flyingText, layoutParams);
		flyingText.startAnimation(anim);
		
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				fromView.setText(toView.getText());
				rootLayout.removeView(flyingText);
			}
		});
	}
}
