/*
 * Fetches today's filled trades with one GET to the trade adapter and converts each DATAS record
 * into an OrderDeal, formatting its date and time through DateFormatter and labelling the ware
 * with its name and code. The class is a lazily created singleton, so every caller shares one
 * instance and one callback, and setting a callback replaces the one set before. Results reach
 * TodayDealCallback.onSuccess as a list; network errors, a non-zero STATE or JSON errors reach
 * onFailure.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.data.DateFormatter;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.OrderDeal;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayDealRequest {

    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static TodayDealRequest instance;
    private TodayDealCallback callback;


    public void setCallback(TodayDealCallback callback) {
        this.callback = callback;
    }

    /**
     * 请求当天的成交记录
     */
    public void requestTodayDeals() {
        UserBean user = RaltaFenApplication.getUserBean();
        // No logged-in user means no request and no callback.
        if (user == null)return;

        String adapter = "ADAPTER=011003";
        String token = "&TOKEN=" + user.getTradeToken();
        String trader = "&TRADERID=" + user.getTradeId();
        String orderList = AdapterConfig.adapterUrl + adapter + token + trader;
        OkHttpUtils.get().url(orderList).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011003: " + e.toString());
                        reportError("网络连接异常");
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        parseDeals(data);
                    }
                }
        );
    }


    private void parseDeals(String jsonData) {
        try {
            JSONObject result = new JSONObject(jsonData);
            int state = Integer.parseInt(result.getString("STATE"));

            if (state == 0) {
                List<OrderDeal> dealList = new ArrayList<>();
                JSONArray datas = result.getJSONArray("DATAS");

                if (datas.length() > 0) {

                    int size = datas.length();
                    // Walks DATAS from the last record to the first, so the list comes out in
                    // reverse of the server's order; with three records the server's third becomes
                    // element 0.
                    for (int i = size - 1; i >= 0; i--) {
                        JSONObject json = datas.getJSONObject(i);
                        OrderDeal deal = new OrderDeal();

                        // Only the first deal added, which is the server's last record, gets
                        // showDate set; the rest keep OrderDeal's default.
                        if (i == size - 1) {
                            deal.showDate = true;
                        }

                        deal.date = DateFormatter.formatDate(json.getString("DATE"));
                        deal.orderNo = json.getString("BEFBUYORSAL");
                        deal.direction = json.getString("BUYORSAL");

                        String wareId = json.getString("WAREID");
                        // The plain name is followed by the code, e.g. "CU" gives
                        // getWareName("CU") then "CU"; an unknown code gives just the code, since
                        // getWareName returns "".
                        deal.ware = WareNames.getWareName(wareId) + wareId;

                        deal.price = json.getDouble("CONPRICE");
                        deal.quantity = json.getDouble("CONTQTY");
                        deal.count = json.getInt("CONTNUM");

                        deal.amount = json.getDouble("TMPMONEY"); // 金额
                        deal.time = DateFormatter.formatTime(json.getString("FTIME")); // 时间
                        deal.fee = json.getDouble("BEFAVGPRICE");
                        dealList.add(deal);
                    }
                }

                if (null != callback) {
                    callback.onSuccess(dealList);
                }

            } else {
                String msg = result.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取当天成交记录失败--011003: " + msg);
                // Unlike the holdings parser, this passes the server's MSG on to the caller as
                // well as logging it.
                reportError(msg);
            }

        } catch (JSONException exException) {
            exException.printStackTrace();
            reportError("异常");
        }
    }


    private TodayDealRequest() {
    }

    /**
     * Returns the one shared instance, creating it on first use; the private constructor leaves
     * this as the only way to get one.
     */
    public static TodayDealRequest getInstance() {
        if (instance == null) {
            instance = new TodayDealRequest();
        }
        return instance;
    }

    private void reportError(String msg) {
        if (null != callback) {
            callback.onFailure(msg);
        }
    }

    public interface TodayDealCallback {
        void onSuccess(List<OrderDeal> dealList);

        void onFailure(String msg);
    }
}
