/*
 * Pages through a list of ready-made Views. Each page object is the View itself: it is added to
 * the container when instantiated and removed when destroyed, and a null list gives zero pages.
 */
package com.belrilix.raltafen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter2 extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter2(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page View itself as the
        // key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserted at index 0 of the container; the same View is returned as the page key.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position, so the list must still hold the same View at that index as when it
        // was instantiated.
        container.removeView(views.get(position));
    }
}
