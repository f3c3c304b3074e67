/*
 * Fetches the user's orders through adapter request 011011 and turns them into history records,
 * dropping every entry whose CSTATUS is B. DATAS is read from its last entry to its first, so the
 * listener receives the records in reverse server order. Each record gets a readable status label,
 * a formatted date and time, a direction label, a ware name joined to its id, and a market label
 * when the price is exactly 0.00. Results go to the one shared listener: success with the list,
 * which may be empty, or failure with a null list.
 */
package com.belrilix.raltafen.trade.order;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.trade.data.DateFormatter;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.CommissionRecord;
import com.belrilix.raltafen.config.AdapterConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 011011 - 获取历史委托单列表
 * 只保留状态非 B 的委托（未触发、已成交、已撤单）
 */
public class OrderHistoryQuery {
    private static OrderHistoryQuery instance;
    private OrderHistoryCallback listener;
    /**
     * Replaced with a fresh list at the start of each parse, so a list handed to an earlier
     * callback never gains entries from later queries.
     */
    private List<CommissionRecord> orders = null;

    private OrderHistoryQuery() {
    }

    public void setListener(OrderHistoryCallback listener) {
        this.listener = listener;
    }

    public static OrderHistoryQuery getInstance() {
        if (instance == null) {
            instance = new OrderHistoryQuery();
        }
        return instance;
    }

    /**
     * Only the token and trader id are sent, and the status filtering is done here after the reply
     * arrives. With no current user the call returns without any callback.
     */
    public void queryOrderHistory() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) return;

        String token = "&TOKEN=" + user.getTradeToken();
        String traderId = "&TRADERID=" + user.getTradeId();
        String url = AdapterConfig.adapterUrl + "ADAPTER=011011" + token + traderId;

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseOrders(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011011: " + e.toString());
                        notifyFailure("网络连接异常");
                    }
                });
    }

    private void parseOrders(String response) {
        orders = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            int state = Integer.parseInt(object.getString("STATE"));
            if (state == 0) {
                JSONArray jsonArray = object.getJSONArray("DATAS");
                int length = jsonArray.length();
                // Reading backwards reverses the order: for DATAS [x, y, z] the records come out
                // z, y, x, minus any with status B.
                for (int i = length - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String s = jsonObject.getString("CSTATUS");
                    // 只保留状态不为 B 的委托
                    if (!"B".equals(s)) {
                        CommissionRecord entity = new CommissionRecord();
                        // showDate follows the source index, not the output position. If the last
                        // DATAS entry has status B, no record is marked first.
                        if (i == length - 1) {
                            entity.showDate = true;
                        }
                        // Only A, C and D get a label. Any other status that is not B leaves
                        // status unset here.
                        switch (s) {
                            case "A":
                                entity.status = "未触发";
                                break;
                            case "C":
                                entity.status = "已成交";
                                break;
                            case "D":
                                entity.status = "已撤单";
                                break;
                        }
                        entity.date = DateFormatter.formatDate(jsonObject.getString("DATE"));
                        entity.direction = WareNames.getTradeDirection(jsonObject.getString("BUYORSAL"));
                        String wareId = jsonObject.getString("WAREID");
                        // Example: ware id 12 whose looked-up name is N gives N12.
                        entity.ware = WareNames.getWareName(wareId) + wareId;
                        String price = jsonObject.getString("PRICE");
                        // Only the exact string 0.00 becomes the market label; values such as 0 or
                        // 0.0 are shown as received.
                        if ("0.00".equals(price)) {
                            entity.price = "市价";
                        } else {
                            entity.price = price;
                        }
                        entity.num = jsonObject.getString("NUM");
                        entity.contNum = jsonObject.getString("CONTNUM");
                        entity.time = DateFormatter.formatTime(jsonObject.getString("TIME"));
                        orders.add(entity);
                    }
                }
                // Reached even when DATAS is empty or every entry was B, so success can arrive
                // with an empty list.
                if (listener != null) {
                    listener.onResult(true, "", orders);
                }
            } else {
                String msg = object.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取委托单失败--011011: " + msg);
                notifyFailure(msg);
            }
        } catch (JSONException e) {
            // A missing field in any kept entry aborts the whole parse, so the listener gets a
            // failure rather than the records built so far.
            e.printStackTrace();
            LogUtil.logErrorWithTag("data", "获取委托单异常--011011: ");
            notifyFailure("获取委托单异常");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            // Failures always pass a null list, so a listener must check success before using the
            // list.
            listener.onResult(false, msg, null);
        }
    }

    public interface OrderHistoryCallback {
        void onResult(boolean success, String msg, List<CommissionRecord> orders);
    }
}
