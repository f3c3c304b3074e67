/*
 * Compound view that inflates a preview layout with an image and a caption, then adds it as its
 * only child at full width and wrapped height. The getters hand out the two inner views so callers
 * can fill in the picture and text themselves. Inflation happens in the two-argument constructor,
 * and the one-argument constructor delegates to it.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class H2ShowBillpvHeadView extends LinearLayout {
	private ImageView imageView;
	private TextView textView;

	public H2ShowBillpvHeadView(Context context) {
		this(context, null);
	}

	public H2ShowBillpvHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated detached, so the params passed to addView below decide its size.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.h2_showbill_details_preview_layout, null, false);

		imageView = (ImageView) view.findViewById(R.id.h2_showbill_pv_image);
		textView = (TextView) view.findViewById(R.id.h2_showbill_pv_text);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setClickable(true);
		setClipChildren(false);
		setClipToPadding(false);
		addView(view, layoutParams);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}
}
