/*
 * Splash screen that picks its background from a downloaded file or the default image and requests
 * new splash data only on Wi-Fi. After a delay it opens the next activity through a runnable
 * posted on the application's main handler. The jumped flag is shared by the tap handler and that
 * runnable, so a tap that opens the web page stops the timed jump.
 */
package com.belrilix.raltafen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.SplashManager;
import com.raltafen.util.AppUtil;

import java.io.File;

/**
 * Shows a downloaded splash image or the default one, then after 3000 ms opens GuideActivity or
 * RaltafenActivity. Tapping a downloaded image that has a stored URL opens X5WebActivity instead.
 */
public class SplashActivity extends Activity implements Animation.AnimationListener {
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Keys in the default shared preferences. The tap handler reads SPLASH_URL with an
	 * empty-string default.
	 */
	public static String SPLASH_PIC = "splash_pic";
	public static String SPLASH_URL = "splash_url";

	private View rootView; // 根布局view
	private ImageView launcherImage; // 启动界面的默认图片（splash图片）

	// 当前是否使用了开屏图片
	private boolean hasSplashPic = false;
	// 是否已发生过跳转
	private boolean jumped = false;
	// 主线程Handler
	private Handler handler = RaltaFenApplication.getMainHandler();
	// 延迟跳转任务
	private Runnable jumpRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_layout);

		rootView = findViewById(R.id.splash_layout);
		launcherImage = (ImageView) findViewById(R.id.launcher_image);

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
				String url = sharedPreferences.getString(SPLASH_URL, "");
				// Both conditions are needed. A stored URL while the default image is shown does
				// nothing on tap, and so does an empty URL over a downloaded picture.
				if (!TextUtils.isEmpty(url) && hasSplashPic){
					// jumped is set before leaving so that, if the delayed runnable fires before
					// onDestroy, it does not also open the next activity.
					jumped = true;
					Intent intent = new Intent(SplashActivity.this, X5WebActivity.class);
					intent.putExtra("uri", url);
					intent.putExtra("title", "示例公司");
					intent.putExtra("back", 1);
					startActivity(intent);
					finish();
				}
			}
		});

		loadSplashPic();

		// WIFI网络下更新开屏数据
		checkWifiUpdate();

		// The application's main-thread handler would keep this runnable after the activity
		// finishes, so it is removed in onDestroy.
		jumpRunnable = new Runnable() {
			@Override
			public void run() {
				if (!jumped) {
					enterNextActivity();
				}
			}
		};
		handler.postDelayed(jumpRunnable, 3000);
	}

	/*
	 * 当前为WIFI网络时请求开屏数据
	 */
	private void checkWifiUpdate() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// With no active network, info is null and no request is made. Mobile data is skipped as
		// well.
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// WIFI网络
				SplashManager mSplashManager = SplashManager.getInstance();
				mSplashManager.requestSplash();
			}
		}
	}

	/*
	 * 读取splash图片 如果开屏图片文件存在，则使用开屏图片，否则使用默认的启动图
	 */
	private void loadSplashPic() {
		// The file lives in the app's external "images" directory. If getExternalFilesDir returns
		// null, the path becomes "null/splash.jpg", which is normally absent, so the default
		// splash is used.
		File file = new File(getExternalFilesDir("images") + "/splash.jpg");
		if (file.exists()) {
			hasSplashPic = true;
			// 开屏图片存在
			Drawable drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
			rootView.setBackground(drawable);
		} else {
			showDefaultSplash();
		}
	}

	/*
	 * 显示默认的启动图片(splash_image)
	 */
	private void showDefaultSplash() {
		launcherImage.setImageResource(R.mipmap.splash_image);
		launcherImage.setVisibility(View.VISIBLE);
		rootView.setBackgroundResource(R.color.colorPrimary);
	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		enterNextActivity();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	private void enterNextActivity() {
		Intent intent = new Intent();
		// The first launch goes to GuideActivity; every later launch goes straight to
		// RaltafenActivity.
		if (!AppUtil.isFirstLaunch()) {// 判断是否是第一次启动应用
			intent.setClass(this, RaltafenActivity.class);
		} else {
			intent.setClass(this, GuideActivity.class);
		}
		startActivity(intent);
		// finish removes the splash from the back stack, so back from the next screen does not
		// return here.
		finish();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(jumpRunnable);
		super.onDestroy();
	}
}
