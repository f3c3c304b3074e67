package com.belrilix.raltafen.jobs;

import android.view.View;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * Preconditions of the order, holding and stop-order jobs: a member with an opened and signed
 * trade account and funds, created through the stand-in server's own routes, logged in with the
 * app's UserManager and holding a trade token (as TradeLoginFragment leaves it after ADP 011001).
 */
final class OrdersSetup {
    static final String PASS = "secret1";
    static final String TRADE_PWD = "trade12";
    static final String FUND_PWD = "123456";

    final String mobile;
    final Store.Member member;
    final String tradeToken;

    private OrdersSetup(String mobile, Store.Member member, String tradeToken) {
        this.mobile = mobile;
        this.member = member;
        this.tradeToken = tradeToken;
    }

    static Store store() {
        return AppTestSupport.SERVER.store();
    }

    /** Holds the server's prices still during each test; after it lets them move again. */
    static ExternalResource heldPrices() {
        return new ExternalResource() {
            @Override
            protected void before() {
                store().holdPrices(true);
            }

            @Override
            protected void after() {
                store().holdPrices(false);
            }
        };
    }

    /** A new trader with the given funds, logged in to the app and to the exchange. */
    static OrdersSetup trader(double funds) throws Exception {
        AppTestSupport.useServer();
        String mobile = AppTestSupport.register(PASS);
        AppTestSupport.openTradeAccount(mobile, PASS, TRADE_PWD, FUND_PWD);
        Store.Member m = store().member(mobile);
        synchronized (store()) {
            m.balance = funds;
        }
        String tradeToken = AppTestSupport.tradeLogin(m.traderId, TRADE_PWD).getString("TOKEN");
        AppTestSupport.login(mobile, PASS).setTradeToken(tradeToken);
        return new OrdersSetup(mobile, m, tradeToken);
    }

    /** Places an order for this trader straight at the exchange (a precondition, not a job). */
    JSONObject adapter(String adapterAndParams) throws Exception {
        return AppTestSupport.call("/MIS-Adapter/openJqAdapter.action?ADAPTER=" + adapterAndParams + "&TOKEN="
                + tradeToken + "&TRADERID=" + member.traderId, null);
    }

    /** Waits until the trade tab's pager shows its current page, resumed and laid out. */
    static void pageShown(final RaltafenActivity main) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View pager = main.findViewById(R.id.transact_fg_pager);
                android.support.v4.app.Fragment page = tradeFragment(main).getChildFragmentManager().findFragmentByTag(
                        "android:switcher:" + pager.getId() + ":" + ((android.support.v4.view.ViewPager) pager).getCurrentItem());
                return page != null && page.isResumed() && page.getView().getWidth() > 0;
            }
        });
    }

    /** The holdings list of the trade tab's 持仓 page, once it shows one row. */
    static android.widget.ListView oneHolding(TradeFragment trade) {
        final android.widget.ListView list = (android.widget.ListView) page(trade,
                com.belrilix.raltafen.ui.activity.transaction.hold.HoldFragment.class).getView().findViewById(R.id.hold_keep_listview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        return list;
    }

    /** Waits until the trade tab turns to its transfer page (the third). */
    static void transferShown(TradeFragment trade) {
        final android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) trade.getView().findViewById(R.id.transact_fg_pager);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 2;
            }
        });
    }

    /** The main screen with the trade tab open; returns its TradeFragment. */
    static TradeFragment openTradeTab(RaltafenActivity[] out) {
        RaltafenActivity activity = AppTestSupport.open(RaltafenActivity.class, null);
        activity.findViewById(R.id.raltafen_button_2).performClick();
        AppTestSupport.settle(200);
        out[0] = activity;
        return tradeFragment(activity);
    }

    static TradeFragment tradeFragment(RaltafenActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeFragment) return (TradeFragment) f;
        }
        throw new AssertionError("no TradeFragment");
    }

    /** The page of the trade tab's pager of the given type. */
    static <T extends android.support.v4.app.Fragment> T page(TradeFragment trade, Class<T> type) {
        for (android.support.v4.app.Fragment f : trade.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        v.performClick();
    }

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(AppTestSupport.toast());
            }
        };
    }
}
