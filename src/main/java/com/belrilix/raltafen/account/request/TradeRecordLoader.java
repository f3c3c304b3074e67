/*
 * Fetches one page of the current user's executed trades and turns them into OrderDeal rows. The
 * request has the same shape as the commission request but uses the gettrade route. Rows keep the
 * server's order, and the first row is flagged to show its date. Each row's quantity is computed
 * on the device as filled count times price. Results reach the single listener as a success with
 * the list, or as a failure with a null list, and errcode 27000 marks the last page.
 */
package com.belrilix.raltafen.account.request;

import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.data.DateFormatter;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.OrderDeal;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecordLoader {
    private static TradeRecordLoader instance;
    /**
     * Shared by every request made through the singleton; set it before calling loadTradeRecords.
     */
    private TradeRecordCallback listener;

    public interface TradeRecordCallback {
        void onResult(boolean success, String messageIfAny, List<OrderDeal> dealList);
    }

    public static TradeRecordLoader getInstance() {
        if (instance == null) {
            instance = new TradeRecordLoader();
        }
        return instance;
    }

    private TradeRecordLoader() {

    }

    public void setListener(TradeRecordCallback listener) {
        this.listener = listener;
    }

    /**
     * Page and page size are put into the query unchanged; with no user the failure is reported
     * and no request is sent.
     */
    public void loadTradeRecords(String nextPage, String pageSize) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            notifyFailure("用户未登录");
            return;
        }
        // The key is derived from the route name, the same way as in the other csrpme requests.
        final String url = "http://api.trading.example/?r=csrpme/gettrade&key="
                + AppUtil.sortedSha1Hash("csrpme/gettrade")
                + "&access_token=" + user.getToken()
                + "&p=" + nextPage
                + "&pagesize=" + pageSize;
        // 日志中不输出access_token
        LogUtil.logErrorWithTag("data", url.substring(0, url.indexOf("&access_token=")));
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.logErrorWithTag("data", "获取历史成交记录:网络连接失败" + e.toString());
                notifyFailure("网络连接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(String response, int id) {
                // Logs the literal word "response", not the body.
                LogUtil.logErrorWithTag("data", "response");
                parseTradeRecords(response);

            }
        });
    }

    private void parseTradeRecords(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int errCode = Integer.parseInt(obj.getString("errcode"));

            if (errCode == 0) {
                final List<OrderDeal> dealList = new ArrayList<OrderDeal>();
                JSONArray dataArray = obj.getJSONArray("list");

                // As in the commission loader, the rows are in the first inner array, and an empty
                // "list" ends in the generic error.
                JSONArray array = dataArray.getJSONArray(0);
                int size = array.length();

                // Forward order, unlike CommissionLoader, so the server's first row comes first.
                for (int i = 0; i < size; i++) {
                    JSONObject dataItem = array.getJSONObject(i);

                    OrderDeal record = new OrderDeal();
                    // Only index 0 carries showDate, marking where the date header goes.
                    if (i == 0) {
                        record.showDate = true;
                    }
                    record.date = DateFormatter.formatDate(dataItem.getString("fdate"));
                    // The direction is kept as the raw server code and is not mapped to a label.
                    record.direction = dataItem.getString("buyorsal");
                    record.ware = WareNames.getWareName(dataItem.getString("wareid"));
                    record.count = dataItem.getInt("contnum");
                    record.price = dataItem.getDouble("contprice");
                    // Quantity is count times price in double arithmetic, for example 3 lots at
                    // 12.5 gives 37.5.
                    record.quantity= record.count * record.price;
                    // Amount is taken from the tradecomm field, not computed.
                    record.amount = dataItem.getDouble("tradecomm");
                    record.time = DateFormatter.formatTime(dataItem.getString("ftime"));
                    dealList.add(record);
                }
                if (listener != null) {
                    listener.onResult(true, "", dealList);
                }
            } else if (errCode == 27000) {
                notifyFailure("没有更多的数据了");
            } else {
                notifyFailure("获取数据异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    private void notifyFailure(String message) {
        if (listener != null) {
            listener.onResult(false, message, null);
        }
    }
}
