/*
 * Fetches the current splash picture URL and click-through link from the app server and stores
 * both in default SharedPreferences under the keys SplashActivity defines. Control runs from
 * requestSplash through parseSplashResponse and saveSplash to downloadSplashImage, which saves the
 * picture as splash.jpg in the app's external images directory only when its URL has changed.
 * Errors are only logged, except a failed download, which removes the stored picture URL so the
 * next check downloads again.
 */
package com.belrilix.raltafen.account.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.SplashActivity;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashManager {
    private static SplashManager instance;

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    public void requestSplash() {
        OkHttpUtils.get()
                .url("http://api.appserver.example/?r=app/startpic")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网路异常: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseSplashResponse(response);
                    }
                });
    }

    private void parseSplashResponse(String response) {
        try {
            JSONObject js = new JSONObject(response);
            int errcode = js.getInt("errcode");
            // A nonzero errcode leaves the stored splash data unchanged; missing res, pic or url
            // fields throw and are only printed.
            if (errcode == 0) {
                JSONObject res = js.getJSONObject("res");
                String url = res.getString("pic");
                String link = res.getString("url");
                saveSplash(url, link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveSplash(String url, String link) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RaltaFenApplication.getApplication());
        String oldUrl = sharedPreferences.getString(SplashActivity.SPLASH_PIC, "");
        // Compared before the new URL is saved, so the download starts only on a change, e.g. on
        // first run when nothing is stored yet.
        if (!url.equals(oldUrl)) {
            downloadSplashImage(url);
        }
        // The URL is saved at once while the download is still running; its onError removes this
        // key again.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SplashActivity.SPLASH_PIC, url);
        editor.putString(SplashActivity.SPLASH_URL, link);
        editor.commit();
    }

    private void downloadSplashImage(String url) {
        try {
            File file = RaltaFenApplication.getApplication().getExternalFilesDir("images");
            final String path = file.getAbsolutePath() + "/splash.jpg";
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(file.getAbsolutePath(), "splash.jpg") {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.logErrorWithTag("data", "splash下载失败了...");
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RaltaFenApplication.getApplication()).edit();
                            // With the key gone, the next saveSplash compares against an empty
                            // string and retries the download.
                            editor.remove(SplashActivity.SPLASH_PIC);
                            editor.commit();
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            LogUtil.logErrorWithTag("data", "splash下载成功");
                        }

                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
