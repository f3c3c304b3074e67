/*
 * Fills the entrust page: an order-history query supplies the first rows, then paged commission
 * requests append more when the footer is tapped or while fewer than five rows are shown. entrusts
 * is the one list the adapter shows and is grown in place; page is the next commission page, and
 * hasMore ends paging when the server reports no more data. Paging needs no first result, as it
 * creates the list and adapter itself.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.order.OrderHistoryQuery;
import com.belrilix.raltafen.account.request.CommissionLoader;
import com.belrilix.raltafen.ui.activity.transaction.tab.BaseTransactionView;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderEntrustPage extends BaseTransactionView {
	private ListView entrustList;
	private OrderEntrustAdapter adapter;
	private List<CommissionRecord> entrusts;
	private TextView footerText;
	private boolean firstLoad = true;
	private boolean hasMore = true;
	private int page = 1;

	public OrderEntrustPage(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		View root = View.inflate(context, R.layout.order_entrust_layout, null);
		entrustList = (ListView) root.findViewById(R.id.order_entrust_listview);
		View emptyView = root.findViewById(R.id.order_entrust_empty);
		entrustList.setEmptyView(emptyView);
		View footer = View.inflate(context, R.layout.order_listview_footer, null);
		footerText = (TextView) footer.findViewById(R.id.order_listview_text);
		entrustList.addFooterView(footer);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreEntrusts();
			}
		});
		return root;
	}

	@Override
	public void onInit() {
		// The flag is cleared even if the query later fails, so reselecting the page does not
		// retry; the footer can still page.
		if (firstLoad) {
			loadEntrusts();
			firstLoad = false;
		}
	}

	private void loadEntrusts() {
        OrderHistoryQuery entrustLoader = OrderHistoryQuery.getInstance();
		entrustLoader.setListener(new OrderHistoryQuery.OrderHistoryCallback() {
			@Override
			public void onResult(boolean success, String msg, List<CommissionRecord> entrusts) {
				if (success) {
					OrderEntrustPage.this.entrusts = entrusts;
					adapter = new OrderEntrustAdapter(context, entrusts);
					entrustList.setAdapter(adapter);
					// A first result of fewer than five records starts paging at once; a null
					// result does not.
					if (entrusts != null && entrusts.size() < 5) {
						loadMoreEntrusts();
					}
				} else {
					// Failure leaves the list and adapter unset; a later successful page creates
					// them.
					ToastUtils.showLong(msg);
					LogUtil.logErrorWithTag("data", msg);
				}
			}
		});
        entrustLoader.queryOrderHistory();
	}

	private void loadMoreEntrusts() {
		if (!hasMore) {
			ToastUtils.showLong("没有更多的记录了");
			return;
		}
		CommissionLoader entrustLoader = CommissionLoader.getInstance();
		entrustLoader.setListener(new CommissionLoader.CommissionCallback() {
			@Override
			public void onResult(boolean success, String msg, List<CommissionRecord> entrusts) {
				if (success) {
					page++;
					// Creates the list and adapter when the history query failed or has not yet
					// answered, so paging alone can fill the page.
					if (OrderEntrustPage.this.entrusts == null) {
						OrderEntrustPage.this.entrusts = new ArrayList<CommissionRecord>();
						adapter = new OrderEntrustAdapter(context, OrderEntrustPage.this.entrusts);
						entrustList.setAdapter(adapter);
					}
					OrderEntrustPage.this.entrusts.addAll(entrusts);
					adapter.setEntrusts(OrderEntrustPage.this.entrusts);
					// Paging repeats while the total is under five, ending when it reaches five, a
					// request fails or no more data is reported.
					if (OrderEntrustPage.this.entrusts.size() < 5) {
						loadMoreEntrusts();
					}
				} else {
					// Only this exact message ends paging: the footer becomes a hint, and later
					// calls only show a toast.
					if ("没有更多的数据了".equals(msg)) {
						showNoMoreHint();
						hasMore = false;
					} else {
						ToastUtils.showLong(msg);
					}
				}
			}
		});
		// The first call sends page "1", the next "2". The page number advances only after a
		// successful page.
		entrustLoader.loadCommissions(page + "", "1");
	}

	private void showNoMoreHint() {
		footerText.setText("近30天内没有更多记录了");
		footerText.setClickable(false);
	}
}
