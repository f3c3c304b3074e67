/*
 * Pages the news list from the news endpoint, 20 items per request, with items read from
 * "newslist". Tapping an item of ntype 3 opens the native detail screen with the entity passed as
 * a Serializable "bean". Any other type opens the web view at showUrl plus the item's id. reset
 * clears the loaded items and points the request at page 1, so the next load starts over.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.adapter.MessageAdapter;
import com.belrilix.raltafen.bean.MessegeEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.home.HomeMessegeDetailsActivity;

/**
 *
 * 内容描述:资讯页
 */
public class MessagePresenter extends ListRequestView<MessegeEntity> {

    public MessagePresenter(Context context, ViewGroup container, int pageSize) {
        super(context, container, pageSize);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new MessageAdapter(dataList, context);
    }

    @Override
    protected String buildPageUrl(int pageSize, int pageIndex) {
        // The base passes pageSize first; newsUrl takes pageIndex first.
        return ApiUrls.newsUrl(pageIndex, pageSize);
    }

    /**
     * 点击新闻查看详情
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            MessegeEntity msg = dataList.get(position);
            // parseInt throws on a null or non-numeric type. The catch prints it and the tap opens
            // nothing.
            if (Integer.parseInt(msg.getNtype()) == 3) {
                Intent intent = new Intent(context, HomeMessegeDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", msg);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, X5WebActivity.class);
                intent.putExtra("title", "资讯详情");
                intent.putExtra("uri", ApiUrls.showUrl + msg.getId());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        clearData();
        // buildPageUrl takes (pageSize, pageIndex), so this is page 1 with 20 items.
        getRequestInfo().setUrl(buildPageUrl(20, 1));
    }

    @Override
    protected RequestData createRequestInfo() {
        return new RequestData().setUrl(ApiUrls.newsUrl(1, 20)).setMethod("GET").setEntityClass(MessegeEntity.class).setKey("newslist");
    }
}
