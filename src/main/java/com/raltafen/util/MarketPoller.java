/*
 * Polls a quotes endpoint every two seconds and passes the parsed rows to a listener. A daemon
 * Timer posts message 0 to a Handler, and the Handler starts an OkHttpUtils GET. The JSON reply is
 * parsed into HGMarker. Each row whose code at index 4 is known gets a Chinese display name
 * inserted at index 0. On the first market visit, the codes that match the configured metal list
 * are also saved to preferences. Polling begins in the constructor, and results that arrive before
 * setListener are parsed but not delivered.
 */
package com.raltafen.util;

import android.os.Handler;
import android.os.Message;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.HGMarker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 类说明：启动行情轮询器
 */
public class MarketPoller {

    /**
     * onError3 reports a failed request; onMarketsLoaded receives the full row list after each
     * successful parse.
     */
    public interface Listener {
        void onError3();

        void onMarketsLoaded(List<List<String>> markets);
    }

    /**
     * Replaced by the rows of each successful poll; addChineseName edits these rows in place.
     */
    private List<List<String>> markets;
    private Timer timer;
    private Listener listener;

    /**
     * Field initializers run before this body, so handler already exists when start schedules the
     * first tick.
     */
    public MarketPoller() {
        start();
    }

    public void start() {
        // The timer thread is a daemon, so it does not keep the process alive.
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts a message; the request itself is started from the
                // Handler's thread.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };
        // 每2秒轮询一次
        timer.schedule(timerTask, 0, 2000L);
    }

    /**
     * Cancelling stops later ticks, but a request already in flight still reaches the listener.
     */
    public void stop() {
        timer.cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the poller; that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                fetchMarkets();
            }
        }
    };

    private void fetchMarkets() {
        OkHttpUtils
                .get()
                .url("http://quotes.example/")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed fetch only calls onError3; the stored markets stay as they
                        // were.
                        if (listener != null) listener.onError3();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseMarkets(response);
                    }
                });
    }

    /**
     * Returns without notifying the listener when the reply is null or HGMarker yields no list.
     */
    private void parseMarkets(String result) {
        if (result == null)
            return;
        HGMarker marker = JsonUtil.fromJson(result, HGMarker.class);
        if (marker == null || marker.getList() == null)
            return;
        markets = marker.getList();

        // Inserting a name at index 0 shifts every field one place right. For example,
        // ["a","b","c","d","AG"] becomes ["白银","a","b","c","d","AG"], which is why the code is
        // read at index 5 below.
        for (int i = 0; i < markets.size(); i++) {
            addChineseName(markets.get(i).get(4), i);
        }

        // Collects the codes present both in the metal code list and in the current rows, in
        // metal-list order. A code shared by several rows is added once per row.
        if (AppUtil.isFirstMarketVisit()){
            List<String> temp = new ArrayList<>();
            List<String> metals = AppUtil.getMetalCodes();

            for (int i = 0;i<metals.size();i++){
                for (int j = 0;j<markets.size();j++){
                    if (metals.get(i).equals(markets.get(j).get(5))){
                        temp.add(markets.get(j).get(5));
                    }
                }
            }
            // putStringList stores the count under "frist_market" and each code under
            // "frist_market0", "frist_market1", and so on.
            PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market",temp);
        }
        if (listener != null)
            listener.onMarketsLoaded(markets);
    }

    /**
     * Looks up the code in a fixed table and inserts the matching name at the front of the row at
     * position. An unlisted code leaves the row unchanged, and a null code makes the String switch
     * throw NullPointerException.
     */
    private void addChineseName(String name, int position) {
        switch (name) {
            case "AG":
                markets.get(position).add(0, "白银");
                break;
            case "IN":
                markets.get(position).add(0, "铟");
                break;
            case "PT":
                markets.get(position).add(0, "铂");
                break;
            case "CU":
                markets.get(position).add(0, "铜");
                break;
            case "PD":
                markets.get(position).add(0, "钯");
                break;
            case "RH":
                markets.get(position).add(0, "铑");
                break;
            case "BI":
                markets.get(position).add(0, "铋");
                break;
            case "SN":
                markets.get(position).add(0, "锡");
                break;
            case "SB":
                markets.get(position).add(0, "锑");
                break;
            case "TE":
                markets.get(position).add(0, "碲");
                break;
            case "W":
                markets.get(position).add(0, "钨条");
                break;
            case "CEO2":
                markets.get(position).add(0, "氧化铈");
                break;
            case "DY2O3":
                markets.get(position).add(0, "氧化镝");
                break;
            case "ER2O3":
                markets.get(position).add(0, "氧化铒");
                break;
            case "EU2O3":
                markets.get(position).add(0, "氧化铕");
                break;
            case "GD2O3":
                markets.get(position).add(0, "氧化钆");
                break;
            case "HO2O3":
                markets.get(position).add(0, "氧化钬");
                break;
            case "LA2O3":
                markets.get(position).add(0, "氧化镧");
                break;
            case "LU2O3":
                markets.get(position).add(0, "氧化镥");
                break;
            case "ND203":
                markets.get(position).add(0, "氧化钕");
                break;
            case "PR6O11":
                markets.get(position).add(0, "氧化镨");
                break;
            case "PRNDO":
                markets.get(position).add(0, "氧化镨钕");
                break;
            case "SM2O3":
                markets.get(position).add(0, "氧化钐");
                break;
            case "TB4O7":
                markets.get(position).add(0, "氧化铽");
                break;
            case "TM2O3":
                markets.get(position).add(0, "氧化铥");
                break;
            case "Y2O3":
                markets.get(position).add(0, "氧化钇");
                break;
            case "YB2O3":
                markets.get(position).add(0, "氧化镱");
                break;
        }
    }
}
