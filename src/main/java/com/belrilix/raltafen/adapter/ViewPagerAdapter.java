/*
 * PagerAdapter over a fixed list of pre-built views, with optional page titles. Each page object
 * is the view itself: instantiateItem adds it to the container, destroyItem removes it, and
 * isViewFromObject compares the two by identity.
 */
package com.belrilix.raltafen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private List<String> titles;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }
    public ViewPagerAdapter(List<View> views,List<String> titles) {
        this.views = views;
        this.titles = titles;
    }
    @Override
    public int getCount() {
        // A null view list gives an empty pager.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container,int position) {
        View v = views.get(position);
        // A view can have only one parent, so each view in the list must be detached elsewhere
        // before the pager adds it.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With titles set, the list must cover every page position. Without titles, the
        // PagerAdapter default is returned.
        if (titles != null) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }


}
