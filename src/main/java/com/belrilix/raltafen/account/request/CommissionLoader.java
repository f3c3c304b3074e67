/*
 * Fetches one page of the current user's commission records and turns them into CommissionRecord
 * display rows. The URL carries the route key, access token, page and page size, and the reply's
 * "list" is an array whose first element holds the rows. Rows come out in reverse of server order,
 * and the first row emitted is flagged to show its date. Results reach the single
 * CommissionCallback either as a success with the list, or as a failure with a null list and a
 * message, and errcode 28000 means paging has run out.
 */
package com.belrilix.raltafen.account.request;

import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.data.DateFormatter;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.CommissionRecord;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionLoader {
    private static CommissionLoader instance;
    /**
     * One listener for the singleton; setting a new one redirects replies for requests already in
     * flight.
     */
    private CommissionCallback listener;

    public interface CommissionCallback {
        void onResult(boolean success, String message, List<CommissionRecord> records);
    }

    public static CommissionLoader getInstance() {
        if (instance == null) {
            instance = new CommissionLoader();
        }
        return instance;
    }

    private CommissionLoader() {
    }

    /**
     * nextPage and pageSize are put into the query string as given, without checks or encoding.
     */
    public void loadCommissions(String nextPage, String pageSize) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            // With no logged-in user the failure is reported at once and no request is sent.
            notifyFailure("用户未登录");
            return;
        }
        final String url = "http://api.trading.example/?r=csrpme/getcommission&key="
                + AppUtil.sortedSha1Hash("csrpme/getcommission")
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
                parseCommissions(response);

            }
        });
    }

    private void parseCommissions(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int errCode = Integer.parseInt(obj.getString("errcode"));
            if (errCode == 0) {
                final List<CommissionRecord> recordList = new ArrayList<CommissionRecord>();
                // The rows sit one level deeper, inside the first element of the "list" array.
                JSONArray dataArray = obj.getJSONArray("list");

                // An empty "list" makes this throw a JSONException, which is reported as the
                // generic error.
                JSONArray array = dataArray.getJSONArray(0);
                int size = array.length();

                // Walks from the last index down, so the rows are reversed: with size 3 the
                // indexes visited are 2, 1, 0.
                for (int i = size - 1; i >= 0; i--) {
                    JSONObject dataItem = array.getJSONObject(i);

                    CommissionRecord record = new CommissionRecord();
                    // Only the first row added, the one at index size-1, carries showDate; rows
                    // after it rely on it for the date header.
                    if (i == size - 1) {
                        record.showDate = true;
                    }
                    record.date = DateFormatter.formatDate(dataItem.getString("fdate"));
                    record.direction = WareNames.getTradeDirection(dataItem.getString("buyorsal"));
                    String ware = dataItem.getString("wareid");
                    // The label is the mapped ware name directly followed by the raw ware id.
                    record.ware = WareNames.getWareName(ware) + ware;
                    record.num = dataItem.getString("num");
                    record.contNum = dataItem.getString("contnum");
                    // Only the exact text "0.00" is shown as a market price; any other spelling of
                    // zero is shown as the number.
                    if ("0.00".equals(dataItem.getString("price"))) {
                        record.price = "市价";
                    } else {
                        record.price = dataItem.getString("price");
                    }
                    record.time = DateFormatter.formatTime(dataItem.getString("ftime"));
                    // Status codes A, C and D map to untriggered, filled and cancelled; any other
                    // code leaves status at its default.
                    switch (dataItem.getString("status")) {
                        case "A":
                            record.status = "未触发";
                            break;
                        case "C":
                            record.status = "已成交";
                            break;
                        case "D":
                            record.status = "已撤单";
                            break;
                        default:
                            break;
                    }
                    recordList.add(record);

                }
                // When the page has no rows, an empty list is still delivered as a success.
                if (listener != null) {
                    listener.onResult(true, "", recordList);
                }
            } else if (errCode == 28000) {
                notifyFailure("没有更多的数据了");
            } else {
                notifyFailure("获取数据异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing field in any row discards the whole page with this message.
            notifyFailure("异常");
        }
    }

    public void setListener(CommissionCallback listener) {
        this.listener = listener;
    }

    private void notifyFailure(String message) {
        if (listener != null) {
            listener.onResult(false, message, null);
        }
    }
}
