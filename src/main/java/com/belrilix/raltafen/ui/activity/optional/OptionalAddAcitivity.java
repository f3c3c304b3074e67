/*
 * Shows a list of markets the user can add to a saved selection, and stores each pick at once.
 * initData reads the saved symbols from preferences under "frist_market", hands that same list to
 * the adapter, and registers the activity as the adapter's add-button listener. OnAddButtonClick
 * then appends to that list, writes it back under the same key and redraws the rows. The
 * action-bar text view beside the title closes the screen.
 */
package com.belrilix.raltafen.ui.activity.optional;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.MarketAddAdapter;
import com.belrilix.raltafen.bean.MarketAddBean;
import com.belrilix.raltafen.market.MarketAddController;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.util.listener.AddButtonListener;
import com.raltafen.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class OptionalAddAcitivity extends BaseActivity implements View.OnClickListener,
        AddButtonListener {

    private ListView optionalListView;
    private MarketAddController addController;
    private MarketAddAdapter marketAdapter;

    /**
     * Row data for the list view, passed by reference to both the adapter and the controller built
     * in initData.
     */
    private List<MarketAddBean> marketAddList = new ArrayList<>();
    /**
     * Replaced in initData by the list read from preferences. The adapter is given this same
     * instance, so appends made in OnAddButtonClick are visible to it without passing the list
     * again.
     */
    private List<String> selectedMarkets = new ArrayList<>();

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.optional_add_layout);
    }

    @Override
    protected void initViews() {
        initActionBar();
        optionalListView = (ListView) findViewById(R.id.optional_add_listview);
    }

    @Override
    protected void initData() {
        selectedMarkets = PrefsHelper.getInstance(RaltaFenApplication.getApplication())
                .getStringList("frist_market");
        marketAdapter = new MarketAddAdapter(marketAddList, this, selectedMarkets);
        optionalListView.setAdapter(marketAdapter);

        addController = new MarketAddController(marketAddList, marketAdapter, this);
        // Set after the adapter exists, because the adapter is built in this method.
        marketAdapter.setAddButtonClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_title_optional_add_tv:
                finish();
                break;
        }
    }

    private void initActionBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title_center_text);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.optional_add_optional));

        TextView completeTv = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);
        completeTv.setVisibility(View.VISIBLE);
        completeTv.setText(getResources().getString(R.string.wangchang));
        completeTv.setOnClickListener(this);
    }

    @Override
    public void OnAddButtonClick(String symbol) {
        // Duplicates are not filtered, so a symbol added twice is stored twice. The whole list is
        // rewritten to preferences on every click.
        selectedMarkets.add(symbol);
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList(
                "frist_market", selectedMarkets);

        marketAdapter.notifyDataSetChanged();
    }
}
