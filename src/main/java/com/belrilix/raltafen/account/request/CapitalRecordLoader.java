/*
 * Fetches the first page of financing records for the current user between two dates and hands
 * them to one registered listener. loadRecords builds a GET URL from the user's token and the two
 * date strings, logs it without the token and sends it asynchronously. The response body goes to
 * handleResponse, which turns each row into a CapitalRecord. A network error goes to
 * notifyFailure. Every result, good or bad, arrives through CapitalRecordListener.onResult. The
 * listener field is read only when a response comes back, so setListener must have run by then,
 * and a later setListener on the shared instance replaces the earlier one.
 */
package com.belrilix.raltafen.account.request;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.transaction.wallet.finance.CapitalRecord;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融资记录
 */

public class CapitalRecordLoader {
    /**
     * Created on first use by getInstance and then shared by every caller.
     */
    private static CapitalRecordLoader instance;
    /**
     * Read at response time rather than at request time; while null, every result is silently
     * dropped.
     */
    private CapitalRecordListener listener;

    private CapitalRecordLoader() {
    }

    public static CapitalRecordLoader getInstance() {
        if (instance == null) {
            instance = new CapitalRecordLoader();
        }
        return instance;
    }

    /**
     * start and end are pasted into the query as sdate and edate without checks; with no current
     * user no request is sent and the listener is never called.
     */
    public void loadRecords(String start, String end) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // p=1 and pagesize=10 are fixed, so at most the first ten records are ever requested.
            String url = "https://api.trading.example/?r=zj/rzlist&access_token=" + user.getToken() + "&sdate=" + start + "&edate=" + end + "&p=1&pagesize=10";
            // 日志中不输出 access_token
            LogUtil.logErrorWithTag("data", url.substring(0, url.indexOf("&access_token=")));
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleBody(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.logErrorWithTag("data", "融资记录:网络连接失败" + e.toString());
                            notifyFailure("网络连接失败");
                        }

                        public void handleBody(String response, int id) {
                            handleResponse(response);
                        }
                    });
        }
    }

    /**
     * errcode 0 builds the list, and 19500 is reported as no data. Any other code produces no
     * callback; a body that does not parse is reported as a failure.
     */
    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            switch (errcode) {
                case 0:
                    List<CapitalRecord> records = new ArrayList<>();
                    JSONArray list = jsonObject.getJSONArray("list");
                    // sdf1 reads the server's eight-digit yyyyMMdd value and sdf2 rewrites it as
                    // month and day only.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        String fdate = obj.getString("fdate");
                        try {
                            // If the date does not parse, the trace is printed and the row keeps
                            // the raw server string as its date.
                            fdate = sdf2.format(sdf1.parse(fdate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A missing or non-numeric amount throws JSONException, which abandons the
                        // whole list and reports a parse failure rather than partial results.
                        double rzmoney = obj.getDouble("rzmoney");
                        double inOutmoney = obj.getDouble("inoutmoney");
                        CapitalRecord record = new CapitalRecord(fdate, rzmoney, inOutmoney);
                        records.add(record);
                    }
                    // An empty list from the server is still delivered as success, with an empty
                    // records list.
                    if (listener != null) {
                        listener.onResult(true, "", records);
                    }
                    break;
                case 19500:
                    notifyFailure("无数据");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("数据解析失败");
        }
    }

    public void setListener(CapitalRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Failures always carry a null list, so listeners must check success before touching records.
     */
    private void notifyFailure(String errmsg) {
        if (listener != null) {
            listener.onResult(false, errmsg, null);
        }
    }

    /**
     * One callback serves both outcomes; records is non-null only when success is true.
     */
    public interface CapitalRecordListener {
        void onResult(boolean success, String msg, List<CapitalRecord> records);
    }

}
