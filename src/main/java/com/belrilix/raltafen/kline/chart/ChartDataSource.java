/*
 * Holds the parsed data for one chart series. A subclass's `load` fills the items list from nested
 * lists, next to summary values (price range, largest change, largest volume) that the chart
 * classes read to size their axes. Both label lookups return null unless a subclass overrides
 * them.
 */
package com.belrilix.raltafen.kline.chart;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * K线数据模型
 *
 */
public abstract class ChartDataSource<T extends ChartEntity, N> {
	public String title;
	public float maxChange;
	public float maxPrice;
	public float minPrice;
	public float maxVolume;
	public float openPrice;
	public float highPrice;
	public float lowPrice;

	public SparseArray<String> getDayLabels() {
		return null;
	}

	public SparseArray<String> getMinuteLabels() {
		return null;
	}

	public List<T> items = new ArrayList<T>();
	public abstract void load(List<List<N>> lists);

	public void setTitle(String title) {
		this.title = title;
	}

	public void clearItems() {
		items.clear();
	}
}
