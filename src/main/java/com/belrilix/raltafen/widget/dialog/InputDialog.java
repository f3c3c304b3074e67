/*
 * Untitled dialog with a text field and cancel/confirm buttons that passes the trimmed entry to an
 * InputListener. Views are looked up in onCreate, so the field can be read only after the dialog
 * has been shown. Neither button dismisses the dialog, which leaves that to the listener or
 * caller.
 */
package com.belrilix.raltafen.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.belrilix.raltafen.R;

public class InputDialog extends Dialog implements android.view.View.OnClickListener {

	private InputListener listener;
	private EditText inputView;
	
	public InputDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_details_nike_layout);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initViews();
		setCanceledOnTouchOutside(false);
	}
	
	private void initViews() {
		findViewById(R.id.dialog_details_nike_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_details_nike_confirm).setOnClickListener(this);
		inputView = (EditText) findViewById(R.id.dialog_kdetail_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_details_nike_cancel:
			if (listener != null) {
				listener.onCancel();
			}
			break;

		case R.id.dialog_details_nike_confirm:
			if (listener != null) {
				// Surrounding whitespace is removed, so an entry of "  abc " arrives as "abc" and
				// an entry of only spaces arrives as an empty string.
				String nickName = inputView.getText().toString().trim();
				listener.onConfirm(nickName);
			}
			break;

		default:
			break;
		}
	}
	
	public void setInputListener(InputListener listener) {
		this.listener = listener;
	}
	
	public interface InputListener {
		void onConfirm(String content);
		void onCancel();
	}

}
