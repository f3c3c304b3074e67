/*
 * Singleton that polls quotes every two seconds through a MarketFetchTask and turns each JSON
 * response into rows of strings. It prepends a display name to each row, keeps the latest batch,
 * checks saved price rules, and then forwards the rows to one PriceAlertListener. When a rule's
 * upper or lower price is crossed, it posts a notification, marks the rule disabled and saves it
 * back to preferences. On first construction it can also store a default list of favourite
 * category codes, which MarketDataPresenter reads.
 */
package com.belrilix.raltafen.market.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.MarkerEntity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertManager implements MarketFetchTask.MarketFetchListener {

    private static PriceAlertManager instance;
    private PriceAlertListener listener;
    /**
     * Period between fetches, in milliseconds; the first fetch starts immediately.
     */
    private long intervalMillis = 2000;
    private MarketFetchTask fetchTask;
    private Timer timer;
    private boolean running = false;
    /**
     * Rules loaded from preferences under market_notification. Each one is mutated in place when
     * it fires.
     */
    private List<List<String>> alertRules;
    private MarketDataHolder marketHolder = new MarketDataHolder();

    private PriceAlertManager() {
        saveDefaultCategories();
        // Rules are read once here, so edits made elsewhere are not seen until reloadRules is
        // called.
        alertRules = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getMarketList("market_notification");
    }

    public static PriceAlertManager getInstance() {
        if (instance == null) {
            synchronized (PriceAlertManager.class) {
                // The second null check stops two threads that both passed the outer check from
                // creating two instances.
                if (instance == null) instance = new PriceAlertManager();
            }
        }
        return instance;
    }

    public void start() {
        startTimer();
    }

    private void startTimer() {
        // The running flag makes repeated start calls harmless; the timer and task are created
        // only once.
        if (!running) {
            if (timer == null) {
                // A daemon timer, so it does not keep the process alive by itself.
                timer = new Timer(true);
                fetchTask = new MarketFetchTask();
                fetchTask.setListener(this);
            }
            timer.schedule(fetchTask, 0, intervalMillis);
            running = true;
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onFailure(Exception e) {
        if (listener != null) listener.error(e);
    }

    @Override
    public void onSuccess(String returnValue) {
        // An empty body and a list with no rows are both reported as a NullPointerException
        // carrying a message.
        if (TextUtils.isEmpty(returnValue)) {
            if (listener != null) listener.error(new NullPointerException("请求返回String为null"));
        } else {
            MarkerEntity entity = new MarkerEntity();
            try {
                entity.fromJson(new JSONObject(returnValue));
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) listener.error(e);
                return;
            }
            List<List<String>> listList = entity.getList();
            if (listList != null && listList.size() > 0) {
                // The order matters here. Prepending names shifts each row right by one, moving
                // the code from index 4 to 5 and the price to index 7, which are the indices
                // checkPriceAlerts and the presenter read. Rows whose code is not in the switch
                // get no name, so their columns stay unshifted.
                addCategoryNames(listList);
                marketHolder.setData(listList);
                try {
                    // Any parse failure in a rule is swallowed, so listeners still receive the
                    // batch. The rest of the rules for that batch are skipped.
                    checkPriceAlerts(listList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) listener.success(listList);
            } else {
                if (listener != null)
                    listener.error(new NullPointerException("请求返回String为null"));
            }
        }
    }

    // Each rule: 0 category code, 1 upper price, 2 lower price, 3 enabled flag, 4 notification id.
    private void checkPriceAlerts(List<List<String>> listList) throws Exception {
        // Compares every row with every rule, so the cost is rows × rules on each poll.
        if (listList != null && listList.size() > 0) {
            if (alertRules != null && alertRules.size() > 0) {
                int size = listList.size();
                double max, min, current;
                for (int i = 0; i < size; i++) {
                    List<String> currentList = listList.get(i);
                    for (int j = 0, n = alertRules.size(); j < n; j++) {
                        List<String> rule = alertRules.get(j);
                        String content = rule.get(0);
                        boolean enable = Boolean.parseBoolean(rule.get(3));
                        // Disabled rules are skipped, which is why a rule fires at most once until
                        // it is re-enabled elsewhere.
                        if (currentList.get(5).equals(content) && enable) {
                            max = Double.parseDouble(rule.get(1));
                            min = Double.parseDouble(rule.get(2));
                            current = Double.parseDouble(currentList.get(7));
                            int id = Integer.parseInt(rule.get(4));
                            // The upper bound is tested first. With max 5000 and min 4000, a price
                            // of 5010 posts "5000.0", the String.valueOf form of the double. If
                            // max is not above min, a price meeting both bounds fires only the
                            // upper branch.
                            if (current >= max) {
                                showNotification(id, String.valueOf(max), content);
                                // Replaces the enabled flag at index 3 with "false" in the cached
                                // list too, so later rows in the same batch cannot refire this
                                // rule.
                                rule.remove(3);
                                rule.add(3, "false");
                                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).saveMarketItem("market_notification", rule);
                            } else if (current <= min) {
                                showNotification(id, String.valueOf(min), content);
                                rule.remove(3);
                                rule.add(3, "false");
                                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).saveMarketItem("market_notification", rule);
                            }
                        }
                    }
                }
            }
        }
    }

    public void reloadRules() {
        // Clears the old list in place before reloading, so anyone still holding that list sees it
        // empty.
        if (alertRules != null) {
            alertRules.clear();
            alertRules = null;
        }
        alertRules = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getMarketList("market_notification");
    }

    /**
     * The percent argument receives the threshold price as text; the category is passed to
     * KDetailsActivity as an extra.
     */
    public void showNotification(int id, String percent, String category) {
        Context app = RaltaFenApplication.getApplication();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API levels below JELLY_BEAN nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent i = new Intent(app, KDetailsActivity.class);
            i.putExtra("category", category);
            // Using the rule id as the request code keeps a separate PendingIntent per rule, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(app, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(app);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker("价格已经到达" + percent + " , 请及时关注!");
            builder.setContentText("价格已经到达" + percent + " , 请及时关注!");
            builder.setContentTitle("价格提醒");
            builder.setContentIntent(pendingIntent);
            // Posting again with the same id replaces the earlier notification for that rule.
            notificationManager.notify(id, builder.build());
        }
    }

    private void saveDefaultCategories() {
        // Writes the five default codes under frist_market only when AppUtil.isFirstMarketVisit()
        // returns true, so saved favourites are not overwritten otherwise.
        if (AppUtil.isFirstMarketVisit()) {
            ArrayList<String> defaultCategories = defaultCategories();
            PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market", defaultCategories);
        }
    }

    private ArrayList<String> defaultCategories() {
        ArrayList<String> categories = new ArrayList<>();
        categories.add("AG");
        categories.add("BI");
        categories.add("CU");
        categories.add("IN");
        categories.add("PD");
        return categories;
    }

    // Prepends the display name of each row's category code.
    private void addCategoryNames(List<List<String>> listList) {
        // Reads the code at index 4 before the insertion, and mutates each row in place.
        for (int i = 0; i < listList.size(); i++) {
            addChineseName(listList.get(i).get(4), listList.get(i));
        }
    }

    private void addChineseName(String name, List<String> list) {
        // Codes not listed fall through with no name added, leaving that row's layout as it was.
        switch (name) {
            case "AG":
                list.add(0, "白银");
                break;
            case "BI":
                list.add(0, "铋");
                break;
            case "CU":
                list.add(0, "铜");
                break;
            case "IN":
                list.add(0, "铟");
                break;
            case "PD":
                list.add(0, "钯");
                break;
            case "PT":
                list.add(0, "铂");
                break;
            case "RH":
                list.add(0, "铑");
                break;
            case "SB":
                list.add(0, "锑");
                break;
            case "SN":
                list.add(0, "锡");
                break;
            case "TE":
                list.add(0, "碲");
                break;
            case "W":
                list.add(0, "钨条");
                break;
            case "CEO2":
                list.add(0, "氧化铈");
                break;
            case "DY2O3":
                list.add(0, "氧化镝");
                break;
            case "ER2O3":
                list.add(0, "氧化铒");
                break;
            case "EU2O3":
                list.add(0, "氧化铕");
                break;
            case "GD2O3":
                list.add(0, "氧化钆");
                break;
            case "HO2O3":
                list.add(0, "氧化钬");
                break;
            case "LA2O3":
                list.add(0, "氧化镧");
                break;
            case "LU2O3":
                list.add(0, "氧化镥");
                break;
            case "ND203":
                list.add(0, "氧化钕");
                break;
            case "PR6O11":
                list.add(0, "氧化镨");
                break;
            case "PRNDO":
                list.add(0, "氧化镨钕");
                break;
            case "SM2O3":
                list.add(0, "氧化钐");
                break;
            case "TB4O7":
                list.add(0, "氧化铽");
                break;
            case "TM2O3":
                list.add(0, "氧化铥");
                break;
            case "Y2O3":
                list.add(0, "氧化钇");
                break;
            case "YB2O3":
                list.add(0, "氧化镱");
                break;
        }
    }

    public interface PriceAlertListener {
        void error(Exception e);

        void success(List<List<String>> listList);
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    public void setListener(PriceAlertListener lis) {
        listener = lis;
    }

    /**
     * Holds the last batch that had rows; empty or failed responses leave it unchanged.
     */
    private class MarketDataHolder {
        private List<List<String>> data;

        private void setData(List<List<String>> list) {
            this.data = list;
        }
    }

    public List<List<String>> getLatestData() {
        // Returns the stored list itself, which stays null until the first successful batch.
        return marketHolder.data;
    }

}
