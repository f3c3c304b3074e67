/*
 * Fetches the first page of goods-financing records for the current user between two dates and
 * delivers them to one registered listener. Requesting, logging and error reporting follow the
 * same path as CapitalRecordLoader. Each row is turned into a GoldLoanRecord with a month-day
 * date, a ware name with its code appended, a sign-flipped count and a received amount. The amount
 * is fee times that count, formatted by the shared decimalFormat. Unlike the capital loader, every
 * nonzero errcode produces a failure callback, so the listener always hears back once a response
 * arrives.
 */
package com.belrilix.raltafen.account.request;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.ui.activity.transaction.wallet.finance.GoldLoanRecord;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融货记录
 */

public class GoldLoanRecordLoader {
    /**
     * Created on first use by getInstance and then shared, together with its listener and
     * formatter.
     */
    private static GoldLoanRecordLoader instance;
    private GoldLoanRecordListener listener;
    /**
     * The pattern "0.00" always gives two decimals, for example 37.5 becomes "37.50".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private GoldLoanRecordLoader() {
        // DecimalFormat rounds HALF_EVEN by default; with HALF_UP, 0.125 formats as "0.13" instead
        // of "0.12".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public static GoldLoanRecordLoader getInstance() {
        if (instance == null) {
            instance = new GoldLoanRecordLoader();
        }
        return instance;
    }

    /**
     * With no current user nothing is sent and the listener is never called.
     */
    public void loadRecords(String start, String end) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // Only page 1 with ten rows is requested.
            String url = "https://api.trading.example/?r=zj/rhlist&access_token=" + user.getToken() + "&sdate=" + start + "&edate=" + end + "&p=1&pagesize=10";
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
                            LogUtil.logErrorWithTag("data", "融货记录:网络连接失败" + e.toString());
                            notifyFailure("网络连接失败");
                        }

                        public void handleBody(String response, int id) {
                            handleResponse(response);
                        }
                    });
        }
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            switch (errcode) {
                case 0:
                    List<GoldLoanRecord> records = new ArrayList<>();
                    JSONArray list = jsonObject.getJSONArray("list");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        String fdate = obj.getString("fdate");
                        try {
                            // A date that fails to parse prints its trace and stays as the raw
                            // server string.
                            fdate = sdf2.format(sdf1.parse(fdate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The server count is negated before use, so -4 becomes 4 and a positive
                        // value becomes negative.
                        int tbillnum = -obj.getInt("tbillnum");
                        double rhfee = obj.getDouble("rhfee");
                        // Computed from the negated count, so fee 2.5 and server count -4 give 2.5
                        // × 4 = 10.0, shown as "10.00"; the sign of the result follows the flipped
                        // count.
                        String received = decimalFormat.format(rhfee * tbillnum);
                        String code = obj.getString("wareid");
                        // The lookup result is followed directly by the code itself, so code "A1"
                        // always yields the looked-up name plus "A1".
                        String name = WareNames.getWareName(code) + code;
                        GoldLoanRecord record = new GoldLoanRecord(fdate, name, tbillnum, received);
                        records.add(record);
                    }
                    if (listener != null) {
                        // An empty list from the server is still delivered as success with an
                        // empty list.
                        listener.onResult(true, "", records);
                    }
                    break;
                // 19500 is reported as no data. Any other nonzero code, or a parse failure,
                // is reported as a failure.
                case 19500:
                    notifyFailure("无数据");
                    break;
                default:
                    notifyFailure("数据异常");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Uses the same text as the default case, so the listener cannot tell a parse error
            // from an unknown errcode.
            notifyFailure("数据异常");
        }
    }

    public void setListener(GoldLoanRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Failure callbacks always pass a null records list.
     */
    private void notifyFailure(String errmsg) {
        if (listener != null) {
            listener.onResult(false, errmsg, null);
        }
    }

    /**
     * records is non-null only when success is true.
     */
    public interface GoldLoanRecordListener {
        void onResult(boolean success, String msg, List<GoldLoanRecord> records);
    }
}
