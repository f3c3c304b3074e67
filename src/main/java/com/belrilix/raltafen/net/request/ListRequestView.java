/*
 * Paged list screen: responses from the inherited request flow are parsed from a JSON array into
 * entities and appended to dataList, which backs the ListView's adapter. A tap on the footer row,
 * at position dataList.size(), requests the next page through buildPageUrl and loadPage, while
 * setViewState swaps the list for a full-size RequestStateView as long as no rows exist. pageIndex
 * and the loading flag are shared: onItemClick raises them, and failures, an empty page or onRetry
 * lower them again. Subclasses supply createAdapter, buildPageUrl and a RequestData naming the
 * array key and entity class.
 */
package com.belrilix.raltafen.net.request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.bean.IEntity;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.RequestFoorterView;
import com.belrilix.raltafen.widget.RequestStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ListRequestView<T extends IEntity> extends BaseRequestView implements AdapterView.OnItemClickListener,
        RequestListener {
    protected ListView listView;
    protected ViewGroup container;
    protected List<T> dataList = new ArrayList<>();
    private int pageSize = 20;
    private int pageIndex = 1;
    private boolean loading = false;

    public ListRequestView(Context context, ViewGroup container, int listViewId) {
        super(context);
        this.container = container;
        // Without a container the ListView is looked up in the context, which must then be an
        // Activity.
        if (container == null) {
            listView = ((Activity) context).findViewById(listViewId);
        } else {
            listView = container.findViewById(listViewId);
        }

        // Without an adapter the list is left unconfigured: no footer, item listener or state view
        // is attached.
        adapter = createAdapter();
        if (adapter != null) {
            setupListView();
        }
        // onInit runs inside this constructor, so an override sees subclass fields before their
        // own initializers have run.
        onInit();
    }

    protected BaseListAdapter adapter;

    protected void onInit() {
    }

    public void setupListView() {
        setupFooterAndState();
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        listView.setFooterDividersEnabled(false);
    }

    private RequestFoorterView footerView;

    private void setupFooterAndState() {
        if (showFooter()) {
            // Converts 50 dp to pixels with rounding, e.g. density 3.0 gives 150 px.
            final float scale = context.getResources().getDisplayMetrics().density;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (50 * scale + 0.5f));
            footerView = new RequestFoorterView(context);
            footerView.setLayoutParams(layoutParams);
            listView.addFooterView(footerView, null, true);
        }

        // The state view is added only when a container exists; without one it never enters the
        // layout.
        if (showHeaderState() && container != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            stateView.setLayoutParams(params);
            container.addView(stateView);
            stateView.setState(RequestStateView.STATE_NORMAL);
        }
    }

    @Override
    public void setViewState(int loadStatus) {
        Log.e("showLoadingView", dataList.size() + " = " + loadStatus);
        try {
            // with no data the list is hidden and the state view shows the status instead
            if (dataList.size() <= 0 && loadStatus != 4) {
                listView.setVisibility(View.GONE);
                // Codes: 1 loading, 3 no network, 2 failed, anything else normal; code 4 never
                // reaches this branch.
                if (loadStatus == 1) {
                    stateView.setState(RequestStateView.STATE_LOADING);
                } else if (3 == loadStatus) {
                    stateView.setState(RequestStateView.STATE_NO_NETWORK);
                } else if (2 == loadStatus) {
                    stateView.setState(RequestStateView.STATE_FAILED);
                } else {
                    stateView.setState(RequestStateView.STATE_NORMAL);
                }
            } else {
                // Once rows exist, failures only toast; if a next-page load was running, pageIndex
                // steps back so the same page is requested again, e.g. a failed page 3 returns the
                // index to 2.
                if (2 == loadStatus || 3 == loadStatus) {
                    ToastUtils.showShort("加载数据失败");
                    if (footerView != null) {
                        if (loading && pageIndex > 1) {
                            pageIndex--;
                        }
                        loading = false;
                        footerView.setState(RequestFoorterView.STATE_NORMAL);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
        // Shows the list again and resets the footer so another next-page tap is accepted.
        listView.setVisibility(View.VISIBLE);
        stateView.setState(RequestStateView.STATE_NORMAL);
        if (footerView != null) {
            loading = false;
            footerView.setState(RequestFoorterView.STATE_NORMAL);
        }
    }

    public boolean showFooter() {
        return true;
    }

    public ListView getListView() {
        return listView;
    }

    public boolean showHeaderState() {
        return true;
    }

    public BaseListAdapter getAdapter() {
        return adapter == null ? null : adapter;
    }

    protected BaseListAdapter createAdapter() {
        return null;
    }

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        try {
            JSONObject j = new JSONObject(response);
            int errcode = j.getInt("errcode");
            String errmsg = j.getString("errmsg");
            // Failure needs both a nonzero errcode and an errmsg other than ok in any case;
            // errcode 0 or errmsg OK counts as success.
            if (errcode != 0 && !errmsg.equalsIgnoreCase("ok")) {
                setViewState(2);
            } else {
                JSONArray jsonArray = j.getJSONArray(requestInfo.getKey());
                List<T> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element becomes a new instance of the request's entity class, which
                    // needs an accessible no-argument constructor; any failure here ends in the
                    // catch and state 2.
                    T entity = (T) requestInfo.getEntityClass().newInstance();
                    entity.fromJson(jsonArray.getJSONObject(i));
                    list.add(entity);
                }
                // A non-empty page is appended; an empty page after earlier rows marks the end of
                // the list, while an empty first page counts as a failure.
                if (list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else if (footerView != null && dataList.size() > 0) {
                    loading = false;
                    footerView.setState(RequestFoorterView.STATE_NO_MORE);
                } else {
                    setViewState(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setViewState(2);
        }
    }

    @Override
    public void onViewStateClick() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits right after the last data row, so only a tap on it pages.
        if (dataList.size() == position) {
            if (!loading) {
                if (footerView != null) {
                    loading = true;
                    footerView.setState(RequestFoorterView.STATE_LOADING);
                    // A short page means nothing more exists: with pageSize 20 and pageIndex 2,
                    // fewer than 40 rows shows no-more without a request, while 40 rows loads page
                    // 3.
                    int total = pageSize * pageIndex;
                    if (dataList.size() < total) {
                        loading = false;
                        footerView.setState(RequestFoorterView.STATE_NO_MORE);
                    } else {
                        pageIndex++;
                        loadPage(pageSize, pageIndex);
                    }
                }
            }
        } else {
            onListItemClick(parent, view, position, id);
        }
    }

    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) { onDataItemClick(parent, view, position, id); }

    protected void onDataItemClick(AdapterView<?> parent, View view, int position, long id) { }

    protected String buildPageUrl(int pageSize, int pageIndex) {
        return null;
    }

    public void loadPage(int pageSize, int pageIndex) {
        if (requestInfo == null) {
            requestInfo = getRequestInfo();
        }
        String pageUrl = buildPageUrl(pageSize, pageIndex);
        // Only the URL changes, so the response is parsed with the same key and entity class.
        requestInfo.setUrl(pageUrl);
        super.loadData();
    }

    public void clearData() {
        if (dataList != null) {
            dataList.clear();
        }
        // Paging restarts at page 1 and the footer returns to normal; the loading flag is left as
        // it is.
        pageIndex = 1;

        if (footerView != null) {
            footerView.setState(RequestFoorterView.STATE_NORMAL);
        }
    }
}
