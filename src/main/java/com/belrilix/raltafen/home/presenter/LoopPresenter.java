/*
 * Feeds a scrolling news ticker on the home screen. onInit finds the ticker, its separator line
 * and its wrapper inside the container, and makes taps open the item's URL in the web activity. A
 * GET to the news-scroll endpoint reaches handleSuccess, which parses the "list" array into
 * LoopEntity objects. The ticker is shown only when at least one entry arrives. An empty list, a
 * parse error, or an error or empty view state hides all three views.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.LoopEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.widget.LoopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoopPresenter extends PostRequestView {
    private LoopView loopView;
    private View loopLine;
    private ViewGroup loopContainer;
    /**
     * Replaced as a whole only when a reply holds entries. Otherwise the previous entries stay
     * here while the views are hidden.
     */
    private List<LoopEntity> loopEntities = new ArrayList<>();
    public LoopPresenter(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void onInit() {
        loopLine = container.findViewById(R.id.h2_loop_view_line);
        loopContainer = (ViewGroup)container.findViewById(R.id.h2_loop_container);
        loopView = (LoopView)container.findViewById(R.id.h2_loop_view);
        loopView.setILoopItemSeletorListener(new LoopView.OnLoopItemSelectListener() {
            @Override
            public void onItemSelected(String url) {
                Intent intent = new Intent(context, X5WebActivity.class);
                intent.putExtra("uri", url);
                intent.putExtra("title", "详情");
                ((Activity) context).startActivity(intent);
            }
        });
    }

    @Override
    public void setViewState(int state) {
        // The base handling runs first, then the ticker is hidden for error and empty states.
        super.setViewState(state);
        // 2: error, 3: empty
        if (state == 2 || state == 3) {
            hideLoop();
        }
    }

    @Override
    protected void handleSuccess(String result) {
        try {
            JSONObject dataObj = new JSONObject(result);
            int errcode = dataObj.getInt("errcode");
            String errmsg = dataObj.getString("errmsg");
            if (errcode != 0 && !errmsg.equalsIgnoreCase("ok")) {
               hideLoop();
                return;
            }
            // A missing "list" throws JSONException, which hides the ticker in the catch below.
            JSONArray entityArr = dataObj.getJSONArray("list");
            List<LoopEntity> data = new ArrayList<>();
            for (int i = 0; i < entityArr.length(); i++) {
                LoopEntity entity = new LoopEntity();
                entity.fromJson(entityArr.getJSONObject(i));
                data.add(entity);
            }
            if (data.size() > 0) {
                loopEntities.clear();
                loopEntities.addAll(data);
                loopView.setTipList(loopEntities);
                showLoop();
            }else{
                hideLoop();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoop();
            return;
        }
    }



    @Override
    protected RequestData createRequestInfo() {
        return new RequestData().setUrl(ApiUrls.newsScrollUrl()).setMethod("GET");
    }
    /**
     * All three views change together, so no stray separator or empty wrapper stays visible.
     */
    private void hideLoop() {
        loopLine.setVisibility(View.GONE);
        loopView.setVisibility(View.GONE);
        loopContainer.setVisibility(View.GONE);
    }
    private void showLoop() {
        loopLine.setVisibility(View.VISIBLE);
        loopView.setVisibility(View.VISIBLE);
        loopContainer.setVisibility(View.VISIBLE);
    }
}
