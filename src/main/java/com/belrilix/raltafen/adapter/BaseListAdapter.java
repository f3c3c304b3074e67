/*
 * Base for ListView adapters that hold a list of T. It provides the count, item and id, and hands
 * getView to the subclass's getItemView. The count is 0 and getItem returns null when the list is
 * null or empty.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public List<T> data = null;
    public Context context = null;
    public LayoutInflater inflater = null;

    /**
     * With a null list, context and inflater stay null too, so only a non-null list sets all three
     * fields.
     */
    public BaseListAdapter(List<T> data, Context context) {
        if (data != null) {
            this.data = data;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
    }

    /**
     * 获取条目的个数
     */
    @Override
    public int getCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    /**
     * 根据索引获取条目
     */
    @Override
    public Object getItem(int position) {
        // Guards only against a null or empty list; an out-of-range position still goes straight
        // to List.get.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    /**
     * 获取条目的id
     */
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the data order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * 获取每条的view
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);


}
