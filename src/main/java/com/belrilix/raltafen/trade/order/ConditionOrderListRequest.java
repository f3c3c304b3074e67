/*
 * Fetches the current user's condition orders from adapter 011021 and turns the DATAS array into
 * ConditionOrder objects for a listener. queryConditionOrders builds the GET URL from the trade
 * token and trader id and passes the response text to parseConditionOrders. That method is public,
 * so it can also be fed a stored response directly. Results reach the singleton's one listener as
 * onSuccess with a list or onFailure with a message. Setting a new listener replaces the old one
 * for every caller.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.transaction.purchase.ConditionOrder;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionOrderListRequest {

    private static ConditionOrderListRequest instance;

    private ConditionOrderListRequest() {
    }

    public static ConditionOrderListRequest getInstance() {
        if (instance == null) {
            instance = new ConditionOrderListRequest();
        }
        return instance;
    }

    /**
     * No log line is written for this URL. A missing user returns without calling the listener.
     */
    public void queryConditionOrders() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }

        // 交易令牌
        String token = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String traderId = "&TRADERID=" + user.getTradeId();
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011021"
                + token + traderId;
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011021: " + e.toString());
                        notifyFailure("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseConditionOrders(response);
                    }
                });
    }

    /**
     * 处理条件单查询结果，已撤销(C)的条件单不列出
     */
    public void parseConditionOrders(String response) {
            // The list is created before parsing, so orders skipped for state C make it shorter
            // but never leave it null.
            List<ConditionOrder> dataList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                JSONArray array = json.getJSONArray("DATAS");

                // An empty DATAS array counts as a failure with an empty message, not as success
                // with an empty list. A non-empty array whose entries are all state C instead
                // yields onSuccess with an empty list.
                int length = array.length();
                if (length > 0) {
                    // The loop walks DATAS from the last index to the first, so the list comes out
                    // in reverse server order. For example, entries with STATE A, C, B give a list
                    // of B then A.
                    for (int i = length - 1; i >= 0; i--) {
                        // Every field is read with getString, so one entry missing any key throws
                        // JSONException. The whole result then becomes onFailure, and entries
                        // already parsed are discarded.
                        JSONObject object = array.getJSONObject(i);
                        String state = object.getString("STATE");
                        if (!"C".equals(state)) {
                            ConditionOrder item = new ConditionOrder();
                            item.fDate = object.getString("FDATE");
                            item.state = state;
                            item.billNo = object.getString("BILLNO");
                            item.serialNo = object.getString("SERIALNO");
                            item.buyOrSale = object.getString("BUYORSAL");
                            item.wareId = object.getString("WAREID");
                            item.price = object.getString("PRICE");
                            item.touchPrice = object.getString("TOUCHPRICE");
                            item.condition = object.getString("CONDITION");
                            item.num = object.getString("NUM");
                            item.contNum = object.getString("CONTNUM");
                            item.setTime = object.getString("SETTIME");

                            dataList.add(item);
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(dataList);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("");
                    }
                }
            } else {
                // The server's MSG goes only to the log; the listener receives a fixed message.
                LogUtil.logErrorWithTag("data", "获取条件单失败--011021: " + json.getString("MSG"));
                notifyFailure("获取条件单失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("获取条件异常");
        }
    }

    private void notifyFailure(String msg) {
        if (this.listener != null) {
            this.listener.onFailure(msg);
        }
    }

    private Callback2 listener;      // 结果监听

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }


    /**
     * onSuccess carries the filtered list. onFailure carries a message, which is empty when DATAS
     * had no entries.
     */
    public interface Callback2 {
        void onFailure(String msg);
        void onSuccess(List<ConditionOrder> items);
    }
}
