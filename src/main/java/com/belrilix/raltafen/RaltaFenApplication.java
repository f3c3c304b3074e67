/*
 * Application subclass that sets up the app, but does most of its setup only in the process whose
 * name equals the package name. In that process it starts the third-party SDKs, the network
 * manager, the lock state and the device info. It also captures the main thread, handler and
 * looper into static fields, so any code can reach them through the static getters. The logged-in
 * user and the trade user live in static fields: restoreUser reloads the saved user at startup,
 * setUser and logout change it, and isLogin and isOpen read it. The carrier check and crash
 * reporting run in every process.
 */
package com.belrilix.raltafen;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.kf5sdk.init.KF5SDKInitializer;
import com.belrilix.raltafen.account.request.BankListLoader;
import com.belrilix.raltafen.account.request.CarrierChecker;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.bean.UserTradeBean;
import com.belrilix.raltafen.net.NetworkManager;
import com.belrilix.raltafen.net.NetworkStateListener;
import com.raltafen.util.AppUtil;
import com.raltafen.util.HttpHelper;
import com.raltafen.util.MarketPoller;
import com.raltafen.util.PrefsHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

public class RaltaFenApplication extends Application {
    /**
     * Set in initLockState: true when the "user" preferences hold a non-empty "gesture" value. It
     * is public and static, so other code can change it at any time.
     */
    public static boolean isLock = false;
    private static RaltaFenApplication instance;
    /**
     * Stays -1, and the other main-thread fields stay null, in any process where the main-process
     * branch of onCreate did not run.
     */
    private static int mainThreadId = -1;
    private static Thread mainThread;
    private static Handler mainThreadHandler;
    private static Looper mainLooper;
    /**
     * One listener shared by the main handler. Each call to getMainThreadHandler replaces it, so
     * only the most recent caller receives messages.
     */
    private static MessageListener messageListener;
    private static UserBean user;
    private static UserTradeBean tradeUser;
    private MarketPoller marketPoller;
    /**
     * Compared with the current process name to tell whether this is the main process.
     */
    private String packageName = "com.belrilix.raltafen";
    public String mDeviceName;
    public String mDeviceSDK;
    public String mDeviceType;
    public int gestureTag = 0;

    @Override
    public void onCreate() {
        // 只在主进程中初始化
        if (getProcessName(this).equals(packageName)) {
            // Also creates the MarketPoller, so getMarketPoller returns null in any other process.
            performOtherLibInit();

            NetworkManager.getInstance().init(this).registerListener();

            initLockState();
            initDeviceInfo();

            mainThreadId = android.os.Process.myTid();
            mainThread = Thread.currentThread();
            // The no-argument Handler binds to the looper of the calling thread, which here is the
            // main thread. handleMessage forwards each message to the last registered listener and
            // drops it when none is set.
            mainThreadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (messageListener != null) {
                        messageListener.onMessage(msg);
                    }
                }
            };
            mainLooper = getMainLooper();
            // instance is assigned only here, so getApplication, and logout which calls it, need
            // this branch to have run.
            instance = this;
            super.onCreate();
            restoreUser();
            // 加载所有银行信息
            BankListLoader.getInstance().loadBankList();
        }

        // Sits outside the process check, so the carrier check runs in every process of the app.
        new CarrierChecker().checkCarrier();

        // 初始化BUGLY SDK
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public void performOtherLibInit() {
        initX5Environment();

        KF5SDKInitializer.initialize(this);
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        initMarketTimer();


        HttpHelper.getInstance().initClient();
    }

    /**
     * Starts the X5 web core. When view initialisation finishes, its boolean result is saved in
     * preferences under "tbs_x5".
     */
    private void initX5Environment() {
        QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // 保存当前X5环境
                PrefsHelper.getInstance(getApplicationContext()).putBoolean("tbs_x5", arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), myCallback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before onCreate and before any class
        // from a secondary dex is loaded.
        MultiDex.install(this);
    }

    private void restoreUser() {
        // Only a saved UserBean is restored; any other object leaves user unset. The gesture-login
        // flag is cleared on every restore, so each launch starts with it off.
        Object saved = AppUtil.loadObject("infokey");
        if (saved != null && saved instanceof UserBean) {
            UserBean info = (UserBean) saved;
            info.setIsLoginGestures(false);
            RaltaFenApplication.setUser(info);
        }
    }

    public static RaltaFenApplication getApplication() {
        return instance;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    /**
     * Registers listener as the single message target, then returns the shared handler. A later
     * call overwrites an earlier listener.
     */
    public static Handler getMainThreadHandler(MessageListener listener) {
        messageListener = listener;
        return mainThreadHandler;
    }

    /**
     * Returns the same handler as getMainThreadHandler but leaves the current listener unchanged.
     */
    public static Handler getMainHandler() {
        return mainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mainLooper;
    }

    public static void setUser(UserBean user) {
        RaltaFenApplication.user = user;
    }

    public MarketPoller getMarketPoller() {
        return marketPoller;
    }

    /**
     * init the quotation timer
     */
    public void initMarketTimer() {
        marketPoller = new MarketPoller();
    }

    public static UserBean getCurrentUser() {
        return user;
    }

    public static UserBean getUserBean() { return user; }
    public static UserBean getLoginUser() { return user; }

    /**
     * Counts as logged in whenever a user object is held; nothing else about the user is checked.
     */
    public static boolean isLogin() {
        if (user != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false with no user; otherwise the user's isSignOk flag decides.
     */
    public static boolean isOpen() {
        if (user != null) {
            return user.isSignOk();
        } else {
            return false;
        }
    }

    /**
     * 清除用户信息
     */
    public static void logout() {
        // Clears the held user and overwrites the saved "infokey" object with an empty string. It
        // then wipes the whole "user" preferences file, which also removes the "gesture" value
        // that initLockState reads on the next launch.
        user = null;
        AppUtil.saveObject("", "infokey");
        getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void setNetChangeObserver(NetworkStateListener listener) {
    }

    @Override
    public void onTerminate() {
        // 释放网络模块内部资源
        NetworkManager.getInstance().release();
        // Only works where performOtherLibInit ran, since getMarketPoller is null otherwise.
        getMarketPoller().stop();
        super.onTerminate();
    }

    private void initLockState() {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);

        String gesturePwd = sp.getString("gesture", "");
        // A missing or empty gesture value means unlocked; any non-empty value means locked.
        if (TextUtils.isEmpty(gesturePwd)) {
            isLock = false;
        } else {
            isLock = true;
        }
    }

    /**
     * Walks the running app processes looking for this pid and returns that entry's name, or an
     * empty string when none matches.
     */
    private String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    private void initDeviceInfo() {
        mDeviceName = android.os.Build.MODEL;
        // Build.VERSION.SDK is the API level as a string, and RELEASE is the user-visible version
        // name.
        mDeviceSDK = Build.VERSION.SDK;
        mDeviceType = android.os.Build.VERSION.RELEASE;
    }
      public static UserTradeBean getTradeUser() {

        // Creates an empty trade user on first use, so callers never get null. After
        // setTradeUser(null), the next call creates a fresh one.
        if (tradeUser == null) {
            tradeUser = new UserTradeBean();
        }
        return tradeUser;
    }

    public static void setTradeUser(UserTradeBean tradeUser) {
        RaltaFenApplication.tradeUser = tradeUser;
    }

    /**
     * Receiver for messages sent to the main handler, registered through getMainThreadHandler.
     */
    public interface MessageListener {
        void onMessage(Message msg);
    }

}
