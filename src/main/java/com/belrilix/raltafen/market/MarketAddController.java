/*
 * Splits raw quote rows into two sections of the shared items list and keeps them current.
 * onRawData inserts a section of the first six rows at index 0 and a section of all rows at index
 * 1. onMarketData later swaps in fresh rows matched on element 5, so it relies on onRawData having
 * run first. Category data is ignored.
 */
package com.belrilix.raltafen.market;

import android.app.Activity;

import com.belrilix.raltafen.adapter.MarketAddAdapter;
import com.belrilix.raltafen.bean.MarketAddBean;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.belrilix.raltafen.market.alert.MarketDataPresenter;

import java.util.ArrayList;
import java.util.List;

public class MarketAddController extends MarketDataPresenter {
    private List<MarketAddBean> items;
    private MarketAddAdapter adapter;
    private Activity activity;

    public MarketAddController(List<MarketAddBean> items, MarketAddAdapter adapter, Activity activity) {
        this.items = items;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    protected void onRawData(List<List<String>> raw) {
        super.onRawData(raw);
        // Only the first six rows go here, so a list of four rows yields a hot section of four.
        List<List<String>> hot = new ArrayList<List<String>>();

        for (int i = 0; i < raw.size(); i++) {
            if (i < 6) {
                hot.add(raw.get(i));
            }
        }
        items.add(0, new MarketAddBean("热门推荐", hot));
        items.add(1, new MarketAddBean("南方稀有贵金属交易所", raw));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMarketData(List<List<String>> data) {
        for (int i = 0; i < data.size(); i++) {
            List<String> raw = data.get(i);
            if (i < 6) {
                // Only incoming rows at positions 0 to 5 are matched against the first section;
                // every incoming row is matched against the second.
                List list = items.get(0).getList();
                for (int j = 0; j < list.size(); j++) {
                    List l = (List) list.get(j);
                    if (((String) l.get(5)).equals(raw.get(5))) {
                        // Removing and then adding at j replaces the matching row without changing
                        // its position in the section.
                        list.remove(j);
                        list.add(j, raw);
                    }
                }
            }
            List list = items.get(1).getList();
            for (int j = 0; j < list.size(); j++) {
                List l = (List) list.get(j);
                if (raw.get(5).equals(l.get(5))) {
                    list.remove(j);
                    list.add(j, raw);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCategoryData(List<MarketCategoryEntity> data) {

    }
}
