/*
 * Loads a list of HoudongEntity items with one GET to the activity list URL, reads them from the
 * response's "list" key and shows them through a HuodongAdapter with no footer. Tapping a row
 * opens the item's page in X5WebActivity. If a signed-in user has a non-empty token and the built
 * URL's host matches ACTIVITY_HOST, the token and mobile number are appended to that URL.
 * Otherwise the item's path goes through ApiUrls.appPageUrl with no credentials.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.adapter.HuodongAdapter;
import com.belrilix.raltafen.bean.HoudongEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.X5WebActivity;

public class ActivityListLoader extends ListRequestView<HoudongEntity> {

    /**
     * Prefixed to each entity path in onDataItemClick, then compared, ignoring case, with the
     * parsed host before any credentials are attached.
     */
    private static final String ACTIVITY_HOST = "app.tradeapp.example";

    public ActivityListLoader(Context context, ViewGroup container, int listId) {
        super(context, container, listId);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new HuodongAdapter(dataList, context);
    }

    @Override
    protected String buildPageUrl(int pageSize, int currentPage) {
        return null;
    }

    @Override
    protected void onDataItemClick(AdapterView<?> parent, View view, int position, long id) {
        HoudongEntity entity = dataList.get(position);
        String pageUrl = "https://" + ACTIVITY_HOST + entity.getUrl();
        // All three tests must pass; the null test on getCurrentUser() short-circuits before
        // getToken() is reached when nobody is signed in.
        if (RaltaFenApplication.getCurrentUser() != null && !TextUtils.isEmpty(RaltaFenApplication.getCurrentUser().getToken())
                && ACTIVITY_HOST.equalsIgnoreCase(Uri.parse(pageUrl).getHost())){
            String url = pageUrl + "?access_token="+RaltaFenApplication.getCurrentUser().getToken()+"&mobile="+
                    RaltaFenApplication.getCurrentUser().getMobile();
            // Both branches cast context to Activity to start the page, so this loader must be
            // built with an Activity context or the cast throws ClassCastException.
            Intent intent = new Intent(context, X5WebActivity.class);
            intent.putExtra("uri", url);
            intent.putExtra("title", "活动详情");
            ((Activity)context).startActivity(intent);
        }else {
            Intent intent = new Intent(context,X5WebActivity.class);
            // Used when nobody is signed in, the token is empty or the host differs; the raw
            // entity path is resolved by ApiUrls.appPageUrl.
            intent.putExtra("uri", ApiUrls.appPageUrl(dataList.get(position).getUrl()));
            intent.putExtra("title","活动详情");
            ((Activity)context).startActivity(intent);
        }
    }

    @Override
    public boolean showFooter() {
        return false;
    }

    @Override
    protected RequestData createRequestInfo() {
        // The first load uses a fixed list URL with no page or size parameters.
        return new RequestData()
                .entityClass(HoudongEntity.class)
                .method("GET")
                .url(ApiUrls.activityListUrl())
                .listKey("list");
    }
}
