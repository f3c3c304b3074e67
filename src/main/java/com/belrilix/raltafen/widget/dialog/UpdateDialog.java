/*
 * Update prompt dialog, 75% of the display width, that shows the tips, version name and size from
 * an UpDateEntity and offers cancel and agree buttons. The entity is read only once, when onCreate
 * builds the views, so setUpdateInfo must be called before the dialog is first shown. Each missing
 * or empty field falls back to a fixed placeholder. Both buttons dismiss the dialog, and agree
 * then notifies the UpdateListener.
 */
package com.belrilix.raltafen.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UpDateEntity;

/**
 * 更新提示的对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private String contentHint = "更新内容";
	private UpDateEntity updateInfo;
	private UpdateListener listener;

	public UpdateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h2_update_dialog);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (display.getWidth() * 0.75);
		window.setAttributes(params);
		initViews();
	}
	
	private void initViews() {
		View cancel = findViewById(R.id.update_rocket_cancel);
		View agress = findViewById(R.id.update_rocket_agress);
		TextView text = (TextView) findViewById(R.id.update_rocket_content);
		TextView version = (TextView) findViewById(R.id.update_rocket_vname);
		TextView vSize = (TextView) findViewById(R.id.update_rocket_vsize);
		cancel.setOnClickListener(this);
		agress.setOnClickListener(this);
		try {
			// A null entity or an empty tips field shows the placeholder; otherwise the tips text
			// is shown unchanged.
			String message = updateInfo != null ? TextUtils.isEmpty(updateInfo.tips) ? "更新版本" : updateInfo.tips : "更新版本";
			text.setText(message);
			// Only a real version name gets the 版本: prefix; the placeholder is shown without it.
			String vname = updateInfo != null ? TextUtils.isEmpty(updateInfo.vername) ? "最新版本" : "版本:" + updateInfo.vername : "最新版本";
			version.setText(vname);
			String size = updateInfo != null ? TextUtils.isEmpty(updateInfo.size) ? "版本大小" : updateInfo.size : "版本大小";
			vSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.update_rocket_cancel:
			dismiss();
			break;

		case R.id.update_rocket_agress:
			// Dismisses before notifying, so the listener runs while the dialog is already
			// closing.
			dismiss();
			if (listener != null) {
				listener.onConfirm();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置{@link UpdateListener}的{@link UpdateDialog#listener}对象
	 * @param listener
	 */
	public void setUpdateListener(UpdateListener listener) {
		this.listener = listener;
	}
	
	public interface UpdateListener {
		void onConfirm();
	}
	
	public void setUpdateInfo(UpDateEntity updateInfo) {
		this.updateInfo = updateInfo;
	}
}
