/*
 * Fills the deal page: a first request fetches today's deals, then paged trade-record requests
 * append older deals when the footer is tapped or while fewer than five rows are shown. deals is
 * the single list the adapter shows and is grown in place; page is the next trade-record page, and
 * hasMore stops paging once the server reports no more data.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.order.TodayDealRequest;
import com.belrilix.raltafen.account.request.TradeRecordLoader;
import com.belrilix.raltafen.ui.activity.transaction.tab.BaseTransactionView;
import com.raltafen.util.ToastUtils;

import java.util.List;

public class OrderDealPage extends BaseTransactionView {
	private ListView dealList;
	private OrderDealAdapter adapter;
	private List<OrderDeal> deals;
	private TextView footerText;
	private boolean firstLoad = true;
	private boolean hasMore = true;
	private int page = 1;

	public OrderDealPage(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		View root = View.inflate(context, R.layout.order_deal_layout, null);
		dealList = (ListView) root.findViewById(R.id.order_deal_listview);
		View emptyView = root.findViewById(R.id.order_deal_empty);
		dealList.setEmptyView(emptyView);
		View footer = View.inflate(context, R.layout.order_listview_footer, null);
		footerText = (TextView) footer.findViewById(R.id.order_listview_text);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreDeals();
			}
		});
		dealList.addFooterView(footer);
		return root;
	}

	@Override
	public void onInit() {
		// firstLoad is cleared here rather than on success, so reselecting the page never repeats
		// the request even after a failure; the footer can still retry.
		if (firstLoad) {
			loadDeals();
			firstLoad = false;
		}
	}

	private void loadDeals() {
		TodayDealRequest trader = TodayDealRequest.getInstance();
		trader.setCallback(new TodayDealRequest.TodayDealCallback() {
			@Override
			public void onSuccess(List<OrderDeal> deals) {
				OrderDealPage.this.deals = deals;
				adapter = new OrderDealAdapter(context, deals);
				dealList.setAdapter(adapter);
				// With fewer than five deals today, older records are fetched at once.
				if (deals.size() < 5) {
					loadMoreDeals();
				}
			}

			@Override
			public void onFailure(String msg) {
				ToastUtils.showLong(msg);
			}
		});
		trader.requestTodayDeals();
	}

	private void loadMoreDeals() {
		if (!hasMore) {
			ToastUtils.showLong("没有更多的记录了");
			return;
		}
		// If today's deals never arrived, a footer tap retries that request instead of paging.
		if (deals == null) {
			loadDeals();
			return;
		}
		TradeRecordLoader loader = TradeRecordLoader.getInstance();
		loader.setListener(new TradeRecordLoader.TradeRecordCallback() {
			@Override
			public void onResult(boolean success, String message, List<OrderDeal> deals) {
				if (success) {
					page++;
					OrderDealPage.this.deals.addAll(deals);
					adapter.setDeals(OrderDealPage.this.deals);
					// Requests repeat while the total stays under five, stopping once a page
					// brings it to five or more, or a request fails.
					if (OrderDealPage.this.deals.size() < 5) {
						loadMoreDeals();
					}
				} else {
					// Only this exact message ends paging: the footer turns into a hint, and later
					// calls only show a toast.
					if ("没有更多的数据了".equals(message)) {
						showNoMoreHint();
						hasMore = false;
					} else {
						ToastUtils.showLong(message);
					}
				}
			}
		});
		// The first call sends page "1", the next "2". The page number advances only when a request
		// succeeds.
		loader.loadTradeRecords(page + "", "1");
	}

	private void showNoMoreHint() {
		footerText.setText("近30天内没有更多记录了");
		footerText.setClickable(false);
	}
}
