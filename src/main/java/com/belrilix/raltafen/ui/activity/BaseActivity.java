/*
 * Base activity that fixes the creation order for subclasses: the title bar is removed, the
 * subclass sets its layout in setupContentView, the application context is stored, and then init
 * calls initViews and initData. Each instance is registered with AppManager, and finishing goes
 * back through AppManager. The startActivity helpers build an explicit or action Intent and copy a
 * bundle into it only when the bundle is non-null.
 */
package com.belrilix.raltafen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.raltafen.util.AppManager;

public abstract class BaseActivity extends AppCompatActivity {
	private final static String TAG = BaseActivity.class.getSimpleName();

	protected Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, which is why it comes
		// before setupContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setupContentView(savedInstanceState);
		// context is assigned after setupContentView, so a subclass that reads it inside
		// setupContentView gets null. The init hooks get the application context, not the
		// activity.
		context = this.getApplicationContext();
		init();
	}

	/**
	 * setup activity layout
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void setupContentView(Bundle savedInstanceState);

	/**
	 * init views and data
	 * */
	protected void init() {
		initViews();
		initData();
	}

	public Context getContext() {
		return context;
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	public void startActivity(Class<?> target, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startActivity(String action) {
		startActivity(action, null);
	}

	public void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> target, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, AppManager is also asked to finish its current
		// activity.
		AppManager.getInstance().finishCurrentActivity();
	}

	/**
	 * 关闭当前Activity
	 */
	public void finishActivity() {
		AppManager.getInstance().finishCurrentActivity();
	}

	/**
	 * 关闭其他Activity
	 */
	public void finishActivityOther() {
		// AppManager finishes every activity it holds except the first one.
		AppManager.getInstance().finishAllExceptFirst();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
