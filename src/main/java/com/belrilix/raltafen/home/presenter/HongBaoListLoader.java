/*
 * Fetches the signed-in user's red-packet list with a GET and fills a list and adapter supplied by
 * the caller. It also switches the screen between the RecyclerView and an error container. The
 * constructor hides the error container and shows a loading dialog at once; handleSuccess or
 * onError later destroy it. A response counts as loaded only when errmsg is "ok", errcode is 0 and
 * the parsed list is non-empty, in which case the shared list is replaced and the adapter
 * notified. Every other path through handleSuccess, including a parse failure, ends in the empty
 * view.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.HongbaoAdapter;
import com.belrilix.raltafen.bean.HmHongBaoEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 红包列表请求
 */
public class HongBaoListLoader extends PostRequestView
{
    /** 宿主了 */
    private Activity activity;
    /** 列表数据 */
    private List<HmHongBaoEntity.ListBean> hongBaoList;
    /** 列表适配器 */
    private HongbaoAdapter listAdapter;
    /** 列表 */
    private RecyclerView recyclerView;
    /** 加载的菊花球 */
    private LoadingDialog loadingDialog;
    /** 错误显示的ui */
    private LinearLayout emptyContainer;

    /**
     * The list and adapter are kept by reference and filled in place, so the caller's adapter must
     * be bound to this same list for notifyDataSetChanged to show the new rows.
     */
    public HongBaoListLoader(Activity activity, List<HmHongBaoEntity.ListBean> hongBaoList, HongbaoAdapter listAdapter, RecyclerView recyclerView)
    {
        super(activity);
        this.activity = activity;
        this.hongBaoList = hongBaoList;
        this.listAdapter = listAdapter;
        this.recyclerView = recyclerView;
        // The host activity's layout must contain person_hongbao_error_container, otherwise the
        // cast view is null and setVisibility throws.
        emptyContainer = (LinearLayout) activity.findViewById(R.id.person_hongbao_error_container);
        emptyContainer.setVisibility(View.GONE);
        attachStateView();
    }

    @Override
    protected RequestData createRequestInfo()
    {
        return new RequestData()
                .method("GET")
                .url(ApiUrls.redBagUrl(RaltaFenApplication.getCurrentUser().getToken()));
    }

    public void attachStateView()
    {
        // On the first call the dialog is created and shown, then shown again below; later calls
        // only show the existing dialog.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(activity, "玩命加载中...");
            loadingDialog.show();
        }
        loadingDialog.show();
    }

    @Override
    protected void handleSuccess(String response)
    {
        // Torn down before the response is inspected, so the spinner goes away whatever the
        // outcome.
        loadingDialog.destroy();
        if (!TextUtils.isEmpty(response))
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(response);
                // getString and getInt throw JSONException when a key is missing; the catch below
                // turns that into the empty view.
                if (jsonObject.getString("errmsg").equals("ok") && jsonObject.getInt("errcode") == 0) {
                    //加载成功
                    HmHongBaoEntity hmHongBaoEntity = new HmHongBaoEntity();
                    hmHongBaoEntity.fromJson(jsonObject);
                    if (hmHongBaoEntity.getList() != null && hmHongBaoEntity.getList().size() > 0) {
                        // Clearing old rows first makes a reload replace the list instead of
                        // appending to it.
                        if (hongBaoList != null && hongBaoList.size() > 0) {
                            //这是重新加载
                            hongBaoList.clear();
                        }
                        hideEmptyView();
                        hongBaoList.addAll(hmHongBaoEntity.getList());
                        listAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        showEmptyView();
    }

    @Override
    public void onError(Exception e)
    {
        super.onError(e);
        loadingDialog.destroy();
        // If rows are already on screen, a failure only shows a toast and keeps them; if there are
        // none, the error container takes the list's place.
        if (hongBaoList != null && hongBaoList.size() > 0) {
            ToastUtils.showShort("加载失败");
        } else {
            showEmptyView();
        }
    }

    /**
     * 显示空界面
     */
    public void showEmptyView()
    {
        // The visibility test makes repeated calls no-ops; the list is hidden only on the switch
        // from GONE to VISIBLE.
        if (emptyContainer.getVisibility() == View.GONE)
        {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏空界面
     */
    public void hideEmptyView()
    {
        // Does nothing while the error container is GONE, as it is right after construction, so
        // the RecyclerView keeps whatever visibility it had.
        if (emptyContainer.getVisibility() == View.VISIBLE)
        {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
