/*
 * Shows a message with confirm and cancel buttons in an untitled dialog that is 80% of the display
 * width. The constructor's message is put into the layout's text view when onCreate builds the
 * views, and button taps go to an optional ConfirmListener set through setConfirmListener.
 */
package com.belrilix.raltafen.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilix.raltafen.R;

/**
 * 二次确认的消息提醒对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	
	/** 确认/取消按钮点击回调事件 **/
	public interface ConfirmListener {
		void onConfirm();
		void onCancel();
	}
	
	/** 提示消息 **/
	private String message;
	private ConfirmListener listener;
	
	public ConfirmDialog(Context context, String message) {
		super(context);
		this.message = message;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog_cancel);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
		params.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(params);
		setCanceledOnTouchOutside(false);
		initViews();
	}
	
	private void initViews() {
		TextView text = (TextView) findViewById(R.id.cancel_dialog_text);
		View cancel = findViewById(R.id.cancel_dialog_cancel);
		View sure = findViewById(R.id.cancel_dialog_sure);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		text.setText(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm does not dismiss, so the dialog stays open until the listener or caller closes
		// it; cancel notifies the listener and then dismisses.
		case R.id.cancel_dialog_sure:
			if (listener != null) {
				listener.onConfirm();
			}
			break;
			
		case R.id.cancel_dialog_cancel:
			if (listener != null) {
				listener.onCancel();
			}
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置 {@link ConfirmListener}对象
	 * @param listener
	 */
	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}
	
}
