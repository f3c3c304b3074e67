/*
 * Fetches the current user's stop orders from adapter 011020 and converts each DATAS entry into a
 * StopOrderItem for a single listener. queryStopOrders builds the GET URL from the trade token and
 * trader id, logs it with the token masked and passes the asynchronous reply to parseResponse.
 * Every outcome is an onResult call: true with a list on success, or false with a null list on any
 * failure. The instance is a lazily created singleton, so setListener replaces the listener for
 * every caller.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.transaction.wallet.stop.StopOrderItem;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopOrderListRequest {

    private static StopOrderListRequest instance;

    private StopOrderListRequest() {
    }

    public static StopOrderListRequest getInstance() {
        if (instance == null) {
            instance = new StopOrderListRequest();
        }
        return instance;
    }

    /**
     * With no current user the method returns and the listener is not called.
     */
    public void queryStopOrders() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }
        // 交易令牌
        String token = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String traderId = "&TRADERID=" + user.getTradeId();
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011020"
                + token + traderId;
        // 日志中不输出令牌
        LogUtil.logErrorWithTag("data", url.replace(token, "&TOKEN=***"));
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011020: " + e.toString());
                        notifyFailure("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response);
                    }
                });
    }

    private void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                // An empty DATAS array still counts as success and delivers an empty list. There
                // is no state filtering here, so every entry is kept.
                List<StopOrderItem> dataList = new ArrayList<>();
                JSONArray array = json.getJSONArray("DATAS");
                // The loop walks DATAS from last to first, so the list is in reverse server order.
                // For example, entries X, Y, Z yield Z, Y, X.
                for (int i = array.length() - 1; i >= 0; i--) {
                    JSONObject object = array.getJSONObject(i);
                    // Each key is read with getString, so one entry missing a key throws
                    // JSONException. The whole call then ends as a failure with a null list, and
                    // items already parsed are discarded.
                    StopOrderItem item = new StopOrderItem();
                    item.billNo = object.getString("BILLNO");
                    item.wareId = object.getString("WAREID");
                    item.downPrice = object.getString("DOWNPRICE");
                    item.upPrice = object.getString("UPPRICE");
                    item.fDate = object.getString("FDATE");
                    item.num = object.getString("NUM");
                    item.contNum = object.getString("CONTNUM");
                    item.setTime = object.getString("SETTIME");
                    // commodityId and wareId are both filled from WAREID, so they always hold the
                    // same text.
                    item.commodityId = object.getString("WAREID");
                    item.cancelTime = object.getString("CANCELTIME");
                    item.state = object.getString("STATE");
                    dataList.add(item);
                }
                if (listener != null) {
                    listener.onResult(true, dataList);
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "止盈止损单查询失败 - - 011020: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    /**
     * The listener receives only false and a null list; the msg text is not passed on, so the
     * server's MSG shows only in the log.
     */
    private void notifyFailure(String msg) {
        if (this.listener != null) {
            this.listener.onResult(false, null);
        }
    }

    private Callback2 listener;      // 结果监听

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }


    /**
     * Callers must null-check items, because every failure passes null.
     */
    public interface Callback2 {
        void onResult(boolean success, List<StopOrderItem> items);
    }
}
