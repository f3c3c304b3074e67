/*
 * Fetches the order list through adapter request 011011 and keeps only the entries whose CSTATUS
 * is A, B or C, turning each into an EntrustOrder. Each EntrustOrder holds the raw status code,
 * the raw date, the direction code, the ware id and name, the price or a market label, BAILMONEY,
 * the quantities, a formatted time and SERIALNO. DATAS is read from its last entry to its first,
 * so the list comes out in reverse server order. Results reach the shared listener through
 * onOrdersLoaded with the list, or onFailure with a message.
 */
package com.belrilix.raltafen.trade.order;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.trade.data.DateFormatter;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.transaction.purchase.EntrustOrder;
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
 * 011011 - 获取挂单列表
 */
public class PendingOrderQuery {
    private static PendingOrderQuery instance;
    /**
     * One listener, shared through the singleton and replaced by each setListener call.
     */
    private PendingOrderCallback listener;

    public void setListener(PendingOrderCallback listener) { this.listener = listener; }

    private PendingOrderQuery() {}

    public static PendingOrderQuery getInstance() {
        if (instance == null) {
            instance = new PendingOrderQuery();
        }
        return instance;
    }

    /**
     * With no current user the call returns without any callback.
     */
    public void queryPendingOrders() {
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
        try {
            JSONObject object = new JSONObject(response);
            int state = Integer.parseInt(object.getString("STATE"));
            if (state == 0) {
                JSONArray jsonArray = object.getJSONArray("DATAS");
                int length = jsonArray.length();
                // An empty DATAS is reported through onFailure with an empty message, not as an
                // empty list. A non-empty DATAS whose entries all fall outside A, B and C still
                // reaches onOrdersLoaded, with an empty list.
                if (length > 0) {
                    List<EntrustOrder> orders = new ArrayList<>();
                    // Reading backwards reverses the order: for DATAS [x, y, z] the kept orders
                    // come out z, y, x.
                    for (int i = length - 1; i >= 0; i--) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String s = jsonObject.getString("CSTATUS");
                        // 只保留状态为 A、B、C 的委托
                        if ("A".equals(s) || "B".equals(s) || "C".equals(s)) {
                            EntrustOrder order = new EntrustOrder();
                            // The raw status code and the unformatted DATE are stored here, while
                            // TIME is formatted. SERIALNO is kept as well, so the order can be
                            // named later.
                            order.status = s;
                            order.date = jsonObject.getString("DATE");
                            order.buyOrSale = jsonObject.getString("BUYORSAL");
                            String wareId = jsonObject.getString("WAREID");
                            order.wareName = WareNames.getWareName(wareId) + wareId;
                            order.wareId = wareId;
                            String price = jsonObject.getString("PRICE");
                            // Only the exact string 0.00 becomes the market label; any other text
                            // is stored as received.
                            if ("0.00".equals(price)) {
                                order.price = "市价";
                            } else {
                                order.price = price;
                            }
                            order.bailMoney = jsonObject.getString("BAILMONEY");
                            order.num = jsonObject.getString("NUM");
                            order.contNum = jsonObject.getString("CONTNUM");
                            order.time = DateFormatter.formatTime(jsonObject.getString("TIME"));
                            order.serialNo = jsonObject.getString("SERIALNO");
                            orders.add(order);
                        }
                    }
                    if (listener != null) {
                        listener.onOrdersLoaded(orders);
                    }
                } else {
                    notifyFailure("");
                }
            } else {
                // The server MSG is only logged; the listener gets the fixed failure text instead.
                String msg = object.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取委托单失败--011011: " + msg);
                notifyFailure("获取委托单失败");
            }
        } catch (JSONException e) {
            // A missing field in any kept entry drops the whole list and reports the fixed
            // exception text through onFailure.
            e.printStackTrace();
            LogUtil.logErrorWithTag("data", "获取委托单异常--011011: ");
            notifyFailure("获取委托单异常");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onFailure(msg);
        }
    }

    public interface PendingOrderCallback {
        void onOrdersLoaded(List<EntrustOrder> orders);
        void onFailure(String msg);
    }
}
