/*
 * RecyclerView holder that inflates a layout through create and finds child views lazily. Each
 * view is cached by id in a SparseArray, so later lookups skip findViewById. setText and
 * setBackgroundResource return the holder, so binding calls can be chained.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

	private SparseArray<View> views = new SparseArray<>();

	private View rootView;

	private Context context;

	public CommonViewHolder(Context context, View itemView, ViewGroup parent) {
		super(itemView);
		this.context = context;
		this.rootView = itemView;
	}

	public static CommonViewHolder create(int layoutId, ViewGroup parent, Context context) {
		// Inflated without attaching, because RecyclerView adds the item view to the parent
		// itself.
		View rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new CommonViewHolder(context, rootView, parent);
	}

	/**
	 * The cast is unchecked, so the caller's type decides. A wrong type fails with
	 * ClassCastException where the result is used.
	 */
	public <T extends View> T getView(int resourceId) {
		View view = views.get(resourceId);
		if(view == null) {
			view = rootView.findViewById(resourceId);
			views.put(resourceId, view);
		}
		return (T) view;
	}

	/**
	 * 绑定文字
	 */
	public CommonViewHolder setText(int viewId, String text) {
		TextView view = (TextView) getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 绑定背景
	 */
	public CommonViewHolder setBackgroundResource(int viewId, int resourceId) {
		View view = getView(viewId);
		view.setBackgroundResource(resourceId);
		return this;
	}


}
