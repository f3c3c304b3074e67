/*
 * Pages the current user's own bill list from the token-based endpoint, with 20 items in the first
 * request. A tap records selectedIndex and starts the detail screen for a result with
 * PersonDongTaiActivity.REQCODE_DETIAL. updateBill later replaces that row in place with the
 * returned entity. Both buildPageUrl and createRequestInfo read the current user's token, so they
 * assume a logged-in user.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.adapter.BillShowAdapter;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;
import com.belrilix.raltafen.ui.activity.person.PersonDongTaiActivity;

/**
 *
 * 内容描述:晒单主页
 */

public class BillPresenter extends ListRequestView<BillShowEntity> {

    private int selectedIndex = -1;

    public BillPresenter(Context context, ViewGroup container, int pageSize) {
        super(context, container, pageSize);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new BillShowAdapter(dataList,context);
    }

    @Override
    protected String buildPageUrl(int pageSize, int pageIndex) {
        // The base passes pageSize first; the endpoint helper takes pageIndex before pageSize.
        return ApiUrls.myBillListUrl(RaltaFenApplication.getCurrentUser().getToken(),pageIndex, pageSize);
    }

    @Override
    public boolean showHeaderState() {
        // Only delegates, so header behaviour is the base class's.
        return super.showHeaderState();
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        ((Activity) context).startActivityForResult(new Intent(context, ShowBillDetailsActivity.class)
                .putExtra("bean", dataList.get(position)),PersonDongTaiActivity.REQCODE_DETIAL);
    }

    @Override
    protected RequestData createRequestInfo() {
        return new RequestData()
                .setUrl(ApiUrls.myBillListUrl(RaltaFenApplication.getCurrentUser().getToken(),1, 20))
                .setEntityClass(BillShowEntity.class).setMethod("GET").setKey("list");
    }

    public void updateBill(BillShowEntity billEntity) {
        if (billEntity != null) {
            // Replaces the row at the last tapped position. A tap must have set selectedIndex
            // before this runs.
            dataList.remove(selectedIndex);
            dataList.add(selectedIndex, billEntity);
            adapter.notifyDataSetChanged();
        }
    }
}
