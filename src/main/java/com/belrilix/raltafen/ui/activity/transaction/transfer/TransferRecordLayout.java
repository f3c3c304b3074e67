/*
 * Shows the day's fund transfer records in a pull-to-refresh list and links to the history page.
 * Records come from TransferRecordQuery using a trade password. A pull uses the password stored on
 * the trade user, while tapping the empty view asks for one in a PasswordDialog. A successful,
 * non-empty result replaces the list's adapter with a new RecordAdapter.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserTradeBean;
import com.belrilix.raltafen.trade.password.TransferRecordQuery;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.RecordHistoryActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.TransferRecord;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;

import java.util.List;

/**
 * 转账记录页面
 */
public class TransferRecordLayout extends LinearLayout implements View.OnClickListener {

	private Context context;
	private ListView recordList;
	private PtrFrameLayout ptrFrame;
	private PtrClassicDefaultHeader header;

	public TransferRecordLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TransferRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.transfer_record_layout, this);

		ptrFrame = (PtrFrameLayout) findViewById(R.id.record_fresh_head);
		header = new PtrClassicDefaultHeader(context);
		// The header stores its last-update time under this class's name.
		header.setLastUpdateTimeKey(getClass().getName());
		ptrFrame.setHeaderView(header);
		ptrFrame.setPtrUIHandler(header);
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list is empty or scrolled fully to the top, with
				// the first row not above the top padding.
				return recordList.getChildCount() == 0 || (recordList.getFirstVisiblePosition() == 0
						&& recordList.getChildAt(0).getTop() >= recordList.getPaddingTop());
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				refreshRecords();
				// The header closes after a fixed 1000 ms, whether or not the query has answered
				// by then.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptrFrame.refreshComplete();
					}
				}, 1000);
			}
		});

		recordList = (ListView) findViewById(R.id.record_list);
		View todayNoneText = findViewById(R.id.record_get_today);
		// The today text doubles as the empty view, so it appears while the list shows no rows,
		// and tapping it opens the password prompt.
		recordList.setEmptyView(todayNoneText);
		View historyTransferBtn = findViewById(R.id.record_get_history);
		todayNoneText.setOnClickListener(this);
		historyTransferBtn.setOnClickListener(this);
	}

	/**
	 * 输入交易密码
	 */
	private void showPasswordDialog() {
		PasswordDialog pwdDialog = new PasswordDialog(context);
		pwdDialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {

			@Override
			public void onPasswordInput(String pwd) {
				loadRecords(pwd);
			}
		});
		pwdDialog.show();
	}

	private void loadRecords(String password) {
		TransferRecordQuery queryRequest = TransferRecordQuery.getInstance();
		queryRequest.setCallback(new TransferRecordQuery.RecordCallback() {

			@Override
			public void onResult(boolean success, String message, List<TransferRecord> records) {
				if (success) {
					// An empty result only shows a toast and leaves any list already shown in
					// place.
					if (records.size() == 0) {
						ToastUtils.showLong("暂无当天转账记录");
					} else {
						recordList.setAdapter(new RecordAdapter(getContext(), records));
					}
				} else {
					// A failure shows the returned message after a fixed prefix.
					ToastUtils.showLong("获取失败: " + message);
				}
			}
		});
		queryRequest.queryRecords(password);
	}

	public void refreshRecords() {
		UserTradeBean userTrade = RaltaFenApplication.getTradeUser();
		String password = userTrade.moneyPwd;
		// With no stored password, a refresh sends no query.
		if (!TextUtils.isEmpty(password)) {
			loadRecords(password);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_get_today:
			showPasswordDialog();
			break;
		case R.id.record_get_history:
			Intent intent = new Intent(getContext(), RecordHistoryActivity.class);
			getContext().startActivity(intent);
			break;
		}
	}
}
