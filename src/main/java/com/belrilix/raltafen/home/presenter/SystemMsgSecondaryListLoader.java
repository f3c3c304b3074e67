/*
 * Pages through push messages of category 1 for the signed-in user, parsing each "list" entry as a
 * SystemMsgCenterEntry and showing it with SystemMsgAdapter in TYPE_NORMAL mode. The initial
 * request fixes page 1 and 20 items, and further pages are built by buildPageUrl. Row taps are
 * ignored.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.adapter.SystemMsgAdapter;
import com.belrilix.raltafen.bean.SystemMsgCenterEntry;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.RequestData;

public class SystemMsgSecondaryListLoader extends ListRequestView<SystemMsgCenterEntry> {
    public SystemMsgSecondaryListLoader(Context context, ViewGroup container, int listId) {
        super(context, container, listId);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // Shares its entry type with SystemMsgPrimaryListLoader; the adapter mode and category
        // number set the two apart.
        return new SystemMsgAdapter(dataList, context, SystemMsgAdapter.TYPE_NORMAL);
    }

    @Override
    protected String buildPageUrl(int pageSize, int currentPage) {
        // Reads the token from getCurrentUser() without a null check, as createRequestInfo does,
        // so a signed-in user must exist.
        return ApiUrls.pushMsgUrl(1, currentPage, pageSize, RaltaFenApplication.getCurrentUser().getToken());
    }

    @Override
    protected RequestData createRequestInfo() {
        return new RequestData()
                .url(ApiUrls.pushMsgUrl(1, 1, 20, RaltaFenApplication.getCurrentUser().getToken()))
                .entityClass(SystemMsgCenterEntry.class)
                .listKey("list")
                .method("GET");
    }

    @Override
    protected void onDataItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
