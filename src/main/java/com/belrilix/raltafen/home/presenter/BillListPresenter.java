/*
 * Pages a bill-show list whose source depends on login state: a logged-in user gets the
 * token-based list and a guest gets the public one. buildBillUrl serves both the initial
 * RequestData and every page request. It compares the current login mode with the static
 * defaultMode, and when they differ it clears the list and restarts at page 1 with 20 items. A tap
 * stores its position in selectedIndex and opens the detail screen for a result, through the
 * fragment when one was given. updateBill can then swap the edited entry in place.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.belrilix.raltafen.ui.activity.home.ShowBillActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;
import com.raltafen.util.LogUtil;

/**
 *
 * 内容描述:晒单主页
 */

public class BillListPresenter extends ListRequestView<BillShowEntity> {

    /**
     * Set by onListItemClick. updateBill relies on a tap having happened first, since -1 is not a
     * valid list index.
     */
    private int selectedIndex = -1;

    public BillListPresenter(Context context, ViewGroup container, int pageSize) {
        super(context, container, pageSize);
    }

    /**
     * Static, so all instances share it: 1 means logged in, 2 means guest. It starts at -1, so the
     * first URL build always counts as a change.
     */
    private static int defaultMode = -1;
    private Fragment fragment;


    public BillListPresenter(Fragment fragment, ViewGroup container, int pageSize) {
        super(fragment.getActivity(), container, pageSize);
        this.fragment = fragment;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new BillShowAdapter(dataList,context);
    }

    @Override
    protected String buildPageUrl(int pageSize, int pageIndex) {
        // The base passes (pageSize, pageIndex), while buildBillUrl takes (pageIndex, pageSize);
        // the arguments are swapped on purpose to match.
        return buildBillUrl(pageIndex, pageSize);
    }

    public void setupFooterAndState() {
        super.clearData();
        // Clears the loaded items and points the request back at page 1 with 20 items, so the next
        // load starts over.
        requestInfo.setUrl(buildBillUrl(1, 20));
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        if (fragment != null) {
            // The fragment path uses request code 11 and the activity path uses
            // ShowBillActivity.REQCODE_DETIAL. The result returns to whichever component started
            // the detail screen.
            fragment.startActivityForResult(new Intent(context, ShowBillDetailsActivity.class)
                    .putExtra("bean", dataList.get(position)),11);
        } else {
            ((Activity) context).startActivityForResult(new Intent(context, ShowBillDetailsActivity.class)
                    .putExtra("bean", dataList.get(position)),ShowBillActivity.REQCODE_DETIAL);
        }
    }

    @Override
    protected RequestData createRequestInfo() {
        LogUtil.logError(buildBillUrl(1, 20));
        return new RequestData()
                .setUrl(buildBillUrl( 1 ,20))
                .setEntityClass(BillShowEntity.class).setMethod("GET").setKey("list");
    }
    /**
     *  根据登录状态切换请求地址，登录状态变化时先清空数据并重新标记用户
     */
    private String buildBillUrl(int pageIndex, int pageSize) {
        String url;
        // Example: a guest on page 3 logs in. Mode 1 differs from the stored 2, so the list is
        // cleared, defaultMode becomes 1, and the token URL is built for page 1 with size 20,
        // ignoring the requested page 3.
        if ( isUserChanged()) {
            super.clearData();
            defaultMode = RaltaFenApplication.getCurrentUser() ==null?2:1;
            url = defaultMode == 1 ?
                    ApiUrls.billListUrl(RaltaFenApplication.getCurrentUser().getToken(),1, 20) : ApiUrls.publicBillListUrl(1, 20);
        } else {
            url = defaultMode == 1 ?
                    ApiUrls.billListUrl(RaltaFenApplication.getCurrentUser().getToken(),pageIndex, pageSize) : ApiUrls.publicBillListUrl(pageIndex, pageSize);
        }
        return url;
    }

    public boolean isUserChanged()
    {
        int mode = RaltaFenApplication.getCurrentUser() ==null?2:1;
        if(mode!= defaultMode)
            return true;
        else
            return false;
    }

    public void updateBill(BillShowEntity billEntity) {
        if (billEntity != null) {
            // Removing and then adding at the same index replaces the tapped entry and keeps the
            // list size unchanged.
            dataList.remove(selectedIndex);
            dataList.add(selectedIndex, billEntity);
            adapter.notifyDataSetChanged();
        }
    }
}
