/*
 * Fetches fund-transfer records through adapter command 013002. queryRecords builds a GET URL from
 * the current user's token, trader id and bank account, the given fund password and an optional
 * range suffix, and sends it asynchronously; parseRecords turns the DATAS array into
 * TransferRecord objects and hands them to the single registered RecordCallback.
 */
package com.belrilix.raltafen.trade.password;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.TransferRecord;
import com.raltafen.util.LogUtil;
import com.raltafen.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>013002：查询转账流水</b>
 * <p>根据用户输入的资金密码查询划转流水记录。</p>
 */
public class TransferRecordQuery {

    /**
     * Lazily created and held statically, so all callers share one instance and the single
     * callback below.
     */
    private static TransferRecordQuery instance;

    private RecordCallback callback;

    /**
     * 设置回调
     */
    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * 查询流水记录的回调接口
     */
    public interface RecordCallback {
        void onResult(boolean success, String errorMsg, List<TransferRecord> records);
    }

    // 单例模式
    private TransferRecordQuery() {
    }

    public static TransferRecordQuery getInstance() {
        if (instance == null) {
            instance = new TransferRecordQuery();
        }
        return instance;
    }

    /**
     * 查询划转记录
     *
     * @param fundPassword 资金密码
     */
    public void queryRecords(String fundPassword) {
        // An empty range adds nothing to the query.
        queryRecords(fundPassword, "");
    }

    /**
     * As queryRecords(fundPassword), with more query text: RecordHistoryActivity adds its date
     * range (&STARTDATE=yyyyMMdd&ENDDATE=yyyyMMdd); without it the server lists today's records.
     */
    public void queryRecords(String fundPassword, String range) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            // Unlike the failure paths below, a missing user returns without calling the callback,
            // so the caller gets no result at all.
            return;
        }
        String base = AdapterConfig.adapterUrl;
        String command = "ADAPTER=013002";
        String token = "&TOKEN=" + encodeParam(user.getTradeToken());
        String traderId = "&TRADERID=" + encodeParam(user.getTradeId());
        String bankAcc = "&CUSTBANKACCTNO=" + encodeParam(user.getBankId());
        String moneyType = "&MONEYTYPE=0";
        String fundPwd = "&CUSTMONEYPWD=" + encodeParam(fundPassword);
        String bankId = "&BANKID=424";
        // range is appended last and is not encoded, so it must already be query text starting
        // with &, like the STARTDATE and ENDDATE pair; MONEYTYPE is fixed at 0 and BANKID at 424.
        String url = base + command + token + traderId + bankAcc + moneyType + fundPwd + bankId + range;
        // 日志中不输出令牌和资金密码
        LogUtil.logErrorWithTag("data", base + command + traderId + bankAcc + moneyType + bankId);
        // Sent asynchronously; the records arrive later through parseRecords.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.logErrorWithTag("data", "网络连接失败--013002: " + e.toString());
                notifyFailure("网络连接异常");
            }

            @Override
            public void onResponse(String response, int id) {
                parseRecords(response);
            }
        });
    }

    /**
     * 解析返回的json
     */
    private void parseRecords(String response) {
        try {
            JSONObject root = new JSONObject(response);
            int state = Integer.parseInt(root.getString("STATE"));
            if (state == 0) { // 成功
                List<TransferRecord> records = new ArrayList<>();
                JSONArray array = root.getJSONArray("DATAS");
                // 从最后一条数据开始解析
                for (int i = array.length() - 1; i >=0; i--) {
                    JSONObject obj = array.getJSONObject(i);
                    String rtnNo = obj.getString("RTNNO");
                    // 资金密码错误时直接回调失败
                    if (rtnNo.equals("10001")) {
                        notifyFailure("资金密码不正确");
                        return;
                    }
                    TransferRecord record = new TransferRecord();
                    int wateStatus = obj.getInt("WATERSTATE");
                    // WATERSTATE 0 gives the success text, 1 gives processing, and every other
                    // value gives failure.
                    switch (wateStatus) {
                        case 0:
                            record.status = "成功";
                            break;
                        case 1:
                            record.status = "处理中";
                            break;
                        default:
                            record.status = "失败";
                            break;
                    }
                    record.date = TimeUtil.insertColon(obj.getString("TRADETIME"));
                    // TRADETYPE "0" is labelled as an outgoing transfer; any other value, not only
                    // "1", is labelled incoming.
                    record.type = obj.getString("TRADETYPE").equals("0") ? "转出" : "转入";
                    // The amount stays as the server's text; no number parsing happens here.
                    record.amount = obj.getString("CHANGEMONEY");
                    records.add(record);
                }
                if (callback != null) {
                    // An empty DATAS array still succeeds, with an empty list.
                    callback.onResult(true, "", records);
                }
            } else {
                String msg = root.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取历史委托单失败--013002: " + msg);
                notifyFailure(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, a missing key or a non-numeric WATERSTATE all end here with a
            // generic failure.
            notifyFailure("异常");
        }
    }

    /**
     * 回调失败的方法
     */
    private void notifyFailure(String msg) {
        if (callback != null) {
            // Failures pass null for the records, so callers must check success before reading the
            // list.
            callback.onResult(false, msg, null);
        }
    }

    private static String encodeParam(Object value) {
        try {
            // Encodes as UTF-8 form data, for example "a b&c" as "a+b%26c"; a null value, such as
            // a missing bank id, is sent as the text null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
