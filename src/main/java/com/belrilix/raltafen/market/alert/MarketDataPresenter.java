/*
 * Base class for screens that receive quote batches from the shared PriceAlertManager.
 * Constructing any subclass starts the manager's timer if it is not running and registers the new
 * instance as the manager's single listener, replacing any earlier one. The first non-empty batch
 * after subscribing goes to onRawData and onCategoryData; later batches go to onMarketData. Errors
 * are ignored.
 */
package com.belrilix.raltafen.market.alert;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.raltafen.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class MarketDataPresenter implements PriceAlertManager.PriceAlertListener {

    private PriceAlertManager alertManager;
    private boolean firstLoad = true;

    {
        // Runs for every subclass instance before its constructor body; firstLoad is already true
        // here because its initializer appears above this block.
        alertManager = PriceAlertManager.getInstance();
        initialize();
    }

    private void initialize() {
        if (!alertManager.isRunning()) alertManager.start();
        subscribe();
    }

    public void refresh() {
        initialize();
    }

    public void subscribe() {
        // Re-arms firstLoad, so the next batch is handled as a first load again.
        if (!firstLoad) {
            firstLoad = true;
        }
        alertManager.setListener(this);
    }

    @Override
    public void error(Exception e) {

    }

    @Override
    public void success(List<List<String>> listList) {
        // Null or empty batches are dropped without calling any hook.
        if (listList != null && listList.size() > 0) {
            if (firstLoad) {
                handleFirstLoad(listList);
                firstLoad = false;
            } else {
                onMarketData(listList);
            }
        }
    }

    private void handleFirstLoad(List<List<String>> listList) {
        onRawData(listList);
        List<MarketCategoryEntity> entityList = new ArrayList<>();
        List aList = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getStringList("frist_market");
        if (aList != null && aList.size() > 0) {
            for (int i = 0; i < aList.size(); i++) {
                for (int j = 0; j < listList.size(); j++) {
                    // Index 5 holds the category code once the manager has prepended a display
                    // name. Looping over the saved codes first keeps the result in their saved
                    // order, and a code matching several rows adds each of them.
                    if (((String) aList.get(i)).equals(listList.get(j).get(5))) {
                        entityList.add(new MarketCategoryEntity(listList.get(j)));
                    }
                }
            }
        }
        onCategoryData(entityList);
    }

    protected void onRawData(List<List<String>> rawDataList) {

    }

    protected abstract void onMarketData(List<List<String>> listList);

    protected abstract void onCategoryData(List<MarketCategoryEntity> entityList);

}
