/*
 * initData chooses the password: the one stored on the trade user, or the one from a dialog when
 * none is stored. loadRecords registers a callback on the shared TransferRecordQuery instance and
 * sends a date range. The callback either puts a fresh RecordAdapter on the list or shows the
 * error message. The list's empty view is clickable and reopens the password dialog, which runs
 * loadRecords again with the new entry.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.trade.password.TransferRecordQuery;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.PasswordDialog;
import com.belrilix.raltafen.ui.activity.transaction.transfer.RecordAdapter;
import com.raltafen.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 历史转账记录. Lists the transfer records of the last 30 days that adapter 013002 returns for
 * that date range, newest first, with the
 * fund password kept from the last transfer or, when there is none, the one the user enters.
 * Tapping the empty view asks for the password again.
 */
public class RecordHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * recordList is set in initViews and read by the query callback, so the views must exist
     * before any result arrives.
     */
    private ListView recordList;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.transfer_record_history_activity);
    }

    @Override
    protected void initViews() {
        View backImg = findViewById(R.id.actionbar_back_image);
        TextView titleText = (TextView) findViewById(R.id.actionbar_title_center_text);
        backImg.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("历史转账记录");
        backImg.setOnClickListener(this);

        recordList = (ListView) findViewById(R.id.record_history_list);
        View emptyView = findViewById(R.id.record_history_empty);
        // ListView shows the empty view while it has no adapter or an empty one. So it is also
        // visible before the first result and after a failure, which is when tapping it to retry
        // is useful.
        recordList.setEmptyView(emptyView);
        emptyView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A null or empty stored password leads to the dialog. Nothing is loaded until a password
        // is entered.
        String password = RaltaFenApplication.getTradeUser().moneyPwd;
        if (TextUtils.isEmpty(password)) {
            showPasswordDialog();
        } else {
            loadRecords(password);
        }
    }

    private void showPasswordDialog() {
        // The dialog needs this activity as its context: BaseActivity.context is the application.
        PasswordDialog passwordDialog = new PasswordDialog(this);
        passwordDialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String password) {
                loadRecords(password);
            }
        });
        passwordDialog.show();
    }

    private void loadRecords(String password) {
        TransferRecordQuery query = TransferRecordQuery.getInstance();
        // The query is a shared instance, so this replaces any callback set earlier. Each load
        // sets it again before querying.
        query.setCallback(new TransferRecordQuery.RecordCallback() {
            @Override
            public void onResult(boolean success, String message, List<TransferRecord> records) {
                if (success) {
                    // An empty but successful result still installs an adapter. The empty view
                    // then shows and can be tapped to retry.
                    if (records.size() == 0) {
                        ToastUtils.showLong("暂无转账记录");
                    }
                    recordList.setAdapter(new RecordAdapter(RecordHistoryActivity.this, records));
                } else {
                    ToastUtils.showLong("获取失败: " + message);
                }
            }
        });
        // The last 30 days up to today, oldest first from the server, shown newest first.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Calendar from = Calendar.getInstance();
        // Calendar carries the subtraction into the previous month or year as needed. Only the
        // yyyyMMdd day is sent, so the time of day plays no part.
        from.add(Calendar.DAY_OF_MONTH, -30);
        // Both bounds are yyyyMMdd strings, and the end bound is today.
        query.queryRecords(password, "&STARTDATE=" + day.format(from.getTime())
                + "&ENDDATE=" + day.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                finishActivity();
                break;
            case R.id.record_history_empty:
                // Retrying always asks for the password, even when one is stored on the trade
                // user.
                showPasswordDialog();
                break;
            default:
                break;
        }
    }
}
