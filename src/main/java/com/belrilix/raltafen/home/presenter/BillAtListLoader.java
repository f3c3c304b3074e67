/*
 * Pages through push messages of category 3 for the signed-in user and shows them with
 * PsMessageAtAdapter. Each entry of the response's "list" key is parsed as a PsMessageAtEntry. The
 * first request asks for page 1 with 20 items; later pages are built by buildPageUrl from the page
 * number and size it is passed. Tapping a row opens ShowBillDetailsActivity with that row's
 * billShowEntity, when it has one.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.adapter.PsMessageAtAdapter;
import com.belrilix.raltafen.bean.PsMessageAtEntry;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;

public class BillAtListLoader extends ListRequestView<PsMessageAtEntry>
{
    public BillAtListLoader(Context context, ViewGroup container, int listId)
    {
        super(context, container, listId);
    }

    @Override
    protected BaseListAdapter createAdapter()
    {
        return new PsMessageAtAdapter(dataList, context);
    }

    @Override
    protected String buildPageUrl(int pageSize, int currentPage)
    {
        // getCurrentUser() is dereferenced without a check, here and in createRequestInfo, so the
        // loader needs a signed-in user or a NullPointerException is thrown.
        return ApiUrls.pushMsgUrl(3, currentPage, pageSize, RaltaFenApplication.getCurrentUser().getToken());
    }

    @Override
    protected RequestData createRequestInfo()
    {
        return new RequestData()
                .url(ApiUrls.pushMsgUrl(3, 1, 20, RaltaFenApplication.getCurrentUser().getToken()))
                .entityClass(PsMessageAtEntry.class)
                .listKey("list")
                .method("GET");
    }

    @Override
    protected void onDataItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows whose billShowEntity is null are ignored, so tapping them opens nothing.
        if (dataList != null && dataList.get(position).billShowEntity != null) {
            context.startActivity(new Intent(context, ShowBillDetailsActivity.class).putExtra("bean", dataList.get(position).billShowEntity));
        }
    }
}
