/*
 * Shows the investment-feed list and handles its like button and its add button. A
 * BillListPresenter built in initViews fills the recycler view and owns the data; onDestroy
 * releases it. Tapping add opens ShowBillEditActivity with request code 2, and that screen's
 * boolean result decides whether the list is cleared and loaded again. A like tap arrives through
 * clickZan, which posts a JSON like request and, on success, updates the row's like flag and count
 * in place.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.BillShowAdapter;
import com.belrilix.raltafen.home.presenter.BillListPresenter;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.bean.LikesEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.JsonUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示单
 */

public class ShowBillActivity extends BaseActivity implements View.OnClickListener,BillShowAdapter.ZanListener {

    /**
     * Created in initViews and released and set to null in onDestroy; every list read, update and
     * refresh goes through it.
     */
    private BillListPresenter listController;

    /**
     * Request code whose result is read in onActivityResult as a changed BillShowEntity under the
     * "hasChange" extra; the edit screen uses request code 2 instead.
     */
    public static final int REQCODE_DETIAL = 1;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.h2_showbill_layout);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void initViews() {
        initTitleBar();
        ViewGroup contain = (ViewGroup) findViewById(R.id.h2_showbill_container);
        // The presenter finds the recycler view by id inside the container and keeps the adapter
        // and data list that the rest of this class reads.
        listController = new BillListPresenter(this,contain,R.id.h2_showbill_recyclerview);
        ((BillShowAdapter)listController.getAdapter()).setZanListener(this);
        listController.loadData();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_back_image:
                finish();
                break;
            case R.id.actionbar_title_gift_img:
                // Adding a post needs a logged-in user with a token, the same check clickZan
                // makes; otherwise a toast asks the user to log in.
                if(RaltaFenApplication.getCurrentUser() == null
                        || RaltaFenApplication.getCurrentUser().getToken() == null){
                    ToastUtils.showShort("请先登录账户");
                    return;
                }
                // Request code 2 matches the branch in onActivityResult that reads the edit
                // screen's boolean "hasChange" result.
                startActivityForResult(new Intent(this, ShowBillEditActivity.class),2);
                break;
        }
    }

    private void initTitleBar() {
        ImageView addImage = (ImageView) findViewById(R.id.actionbar_title_gift_img);
        ImageView backImage = (ImageView) findViewById(R.id.actionbar_back_image);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title_center_text);

        addImage.setImageResource(R.mipmap.h2_showbill_add);
        addImage.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("投资动态");

        backImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so a null data Intent throws NullPointerException here;
        // it is caught and logged instead of crashing.
        try {
            if(requestCode == REQCODE_DETIAL){
                BillShowEntity updateBill = (BillShowEntity) data.getSerializableExtra("hasChange");
                listController.updateBill(updateBill);
            }else if(requestCode == 2){
                // A missing extra counts as a change and reloads; the edit screen's back key sends
                // false, so the list is left as it was.
                boolean hasChange = data.getBooleanExtra("hasChange",true);
                if(hasChange){
                    // The list is cleared first and then loaded again, so the new post is shown
                    // from a fresh load.
                    listController.clearData();
                    listController.loadData();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtil.logError("ShowBillEditActivity -> " + e.toString());
        }
    }

    @Override
    public void clickZan(BillShowEntity bill, final int position) {
        if(RaltaFenApplication.getCurrentUser() == null
                || RaltaFenApplication.getCurrentUser().getToken() == null){
            ToastUtils.showShort("请先登录账户");
            return;
        }
        LikesEntity entity = new LikesEntity();
        entity.setItemid(bill.getBid());
        entity.setModel("showbill");
        String json = JsonUtil.toJson(entity);
        OkHttpUtils.postString().url(ApiUrls.likeAddUrl(RaltaFenApplication.getCurrentUser().getToken()))
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // A non-empty body is parsed; an empty body gives no toast and no change.
                        parseLikeResponse(response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("操作失败");
                        // On a network error the rows are redrawn from the unchanged data.
                        listController.getAdapter().notifyDataSetChanged();
                    }

                    public void parseLikeResponse(String response, int id) {
                        if(!TextUtils.isEmpty(response)){
                            try {
                                JSONObject obj = new JSONObject(response);
                                int errcode = obj.getInt("errcode");
                                if(errcode == 0){
                                    ToastUtils.showShort("点赞成功");
                                    if(listController.getDataList()!=null
                                            && listController.getDataList().size() > position){
                                        listController.getDataList().get(position).setIflike("1");
                                        // Likes are stored as a string, so the count is parsed,
                                        // raised by one and written back: "12" becomes "13", and
                                        // the row is marked liked with "1".
                                        int likes = Integer.parseInt(listController.getDataList().get(position).getLikes());
                                        listController.getDataList().get(position).setLikes((likes+1) +"");
                                        listController.getAdapter().notifyDataSetChanged();
                                    }
                                }else if(35010 == errcode){
                                    ToastUtils.showShort("你已经点过赞咯!");
                                }else{
                                    listController.getAdapter().notifyDataSetChanged();
                                    ToastUtils.showShort("点赞失败");
                                    LogUtil.logError("晒单点赞返回码:" + errcode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The presenter is released once and set to null, so the null check keeps a second call
        // from releasing it again.
        if(listController != null){
            listController.release();
            listController = null;
        }
        super.onDestroy();
    }
}
