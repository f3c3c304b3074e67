/*
 * Shows today's transfer records in a pull-to-refresh list. Records come from the
 * TransferRecordQuery singleton, which needs the fund password. The password is typed into a
 * PasswordDialog after tapping the empty view, or taken from the stored moneyPwd on
 * pull-to-refresh and when the parent tab calls refreshRecords. A separate button opens
 * RecordHistoryActivity for older records.
 */
package com.belrilix.raltafen.ui.activity.transaction.bigleg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserTradeBean;
import com.belrilix.raltafen.trade.password.TransferRecordQuery;
import com.belrilix.raltafen.ui.activity.transaction.transfer.PasswordDialog;
import com.belrilix.raltafen.ui.activity.transaction.transfer.RecordAdapter;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.RecordHistoryActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.TransferRecord;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;

import java.util.List;

public class TransferRecordFragment extends BaseTradeFragment implements View.OnClickListener {
    private PtrClassicDefaultHeader refreshHeader;
    private PtrFrameLayout refreshLayout;
    private ListView recordList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transfer_record_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.record_fresh_head);
        // Uses mContext, which is already set because onAttach runs before onCreateView.
        refreshHeader = new PtrClassicDefaultHeader(mContext);
        // The header's last-update time is stored under this fragment's class name.
        refreshHeader.setLastUpdateTimeKey(getClass().getName());
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the record list is scrolled to the top.
                return !recordList.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshRecords();
                // The refresh indicator closes after a fixed 1000 ms, whether or not the query has
                // answered by then.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                }, 1000);
            }
        });

        recordList = rootView.findViewById(R.id.record_list);
        // Shown while the list has no items; tapping it asks for the password and loads today's
        // records.
        View emptyView = rootView.findViewById(R.id.record_get_today);
        // 查询当天记录
        recordList.setEmptyView(emptyView);
        // 查询历史记录
        View historyBtn = rootView.findViewById(R.id.record_get_history);

        emptyView.setOnClickListener(this);
        historyBtn.setOnClickListener(this);
    }

    private void showPasswordDialog() {
        PasswordDialog passwordDialog = new PasswordDialog(mContext);
        passwordDialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String password) {
                loadRecords(password);
            }
        });
        passwordDialog.show();
    }

    private void loadRecords(String password) {

        // The callback is set on the shared query object before queryRecords, so the result is
        // handled here.
        TransferRecordQuery query = TransferRecordQuery.getInstance();
        query.setCallback(new TransferRecordQuery.RecordCallback() {
            @Override
            public void onResult(boolean result, String message, List<TransferRecord> records) {
                if (result) {
                    // An empty result only shows a toast and leaves any earlier adapter in place,
                    // so previously shown records stay visible.
                    if (records.size() == 0) {
                        ToastUtils.showLong("暂无当天转账记录");
                        return;
                    }
                    // Each non-empty result replaces the adapter with a new one built from the
                    // returned list.
                    recordList.setAdapter(new RecordAdapter(getContext(), records));
                } else {
                    // On failure, the returned message is appended to the toast text as given,
                    // even if it is empty.
                    ToastUtils.showLong("获取失败: " + message);
                }
            }
        });
        query.queryRecords(password);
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
            default:
                break;
        }
    }

    /**
     * Called by pull-to-refresh and by TransferTabFragment.showRecordPage. It does nothing when no
     * money password is stored, so in that case records load only through the empty-view password
     * dialog.
     */
    public void refreshRecords() {
        UserTradeBean bean = RaltaFenApplication.getTradeUser();
        if (!TextUtils.isEmpty(bean.moneyPwd)) {
            loadRecords(bean.moneyPwd);
        }
    }

}
