/*
 * Exercises the list and form request classes against the test server through a NewsList built
 * inside an activity's RelativeLayout. Each list test calls loadData or clicks the footer or state
 * view, waits on the shared Answer, and checks the data list, the visibility of the ListView and
 * the state view, and the texts shown. Footer clicks page through buildPageUrl, while a failed or
 * empty load replaces the list with a retry state. The last tests post a form and pass RequestData
 * with missing fields straight to HttpRequester, which refuses them with a message.
 */
package com.belrilix.raltafen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.bean.MessegeEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.HttpRequester;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.net.request.RequestExecutor;
import com.raltafen.util.HttpHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The request framework the list and form screens rest on (ListRequestView, PostRequestView,
 * RequestPresenter2, HttpRequester), run against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFrameworkTest {

    /**
     * Key given to each list request through RequestData.setKey.
     */
    private static final String NEWS_KEY = "newslist";

    /** A news list set up as the home news screen sets up its ListRequestView. */
    static class NewsList extends ListRequestView<MessegeEntity> {
        /**
         * URL of the first page; later pages come from buildPageUrl.
         */
        final String firstUrl;

        NewsList(Context context, ViewGroup container, int listId, String firstUrl) {
            super(context, container, listId);
            this.firstUrl = firstUrl;
        }

        @Override
        protected BaseListAdapter createAdapter() {
            // Rows are bare TextViews because the tests check counts and visibility, not row
            // content.
            return new BaseListAdapter<MessegeEntity>(dataList, context) {
                @Override
                public View getItemView(int position, View convertView, ViewGroup parent) {
                    return new TextView(context);
                }
            };
        }

        @Override
        protected RequestData createRequestInfo() {
            // The key, entity class and GET method are set as the news screen sets them.
            return new RequestData().setUrl(firstUrl).setMethod("GET").setEntityClass(MessegeEntity.class)
                    .setKey(NEWS_KEY);
        }

        @Override
        protected String buildPageUrl(int pageSize, int pageIndex) {
            // The view passes its page size and the next index; with size 20, the page after page
            // 1 gives newsUrl(2, 20).
            return ApiUrls.newsUrl(pageIndex, pageSize);
        }

        /**
         * Exposes the protected state view, which shows the empty, error and network states.
         */
        View state() {
            return stateView;
        }
    }

    /** A form request as the POST screens make it. */
    static class Form extends PostRequestView {
        String answer;

        Form(Context context) {
            super(context);
        }

        @Override
        protected RequestData createRequestInfo() {
            // postRequest is given its URL and body directly, so no request info is built here.
            return null;
        }

        @Override
        protected void handleSuccess(String response) {
            // Stays null until the answer arrives, which is what
            // postSendsTheBodyAndHandsTheAnswerOn waits for.
            answer = response;
        }
    }

    private Activity activity;
    private ListView listView;
    private RelativeLayout container;
    private final AppTestSupport.Answer answer = new AppTestSupport.Answer();

    @Before
    public void setUp() {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
        activity = AppTestSupport.open(Activity.class, null);
        container = new RelativeLayout(activity);
        listView = new ListView(activity);
        // A generated id lets NewsList be given the ListView by id within the container.
        listView.setId(View.generateViewId());
        container.addView(listView);
        activity.setContentView(container);
    }

    private NewsList newsList(String url) {
        NewsList list = new NewsList(activity, container, listView.getId(), url);
        list.setCallback(answer);
        return list;
    }


    /**
     * Joins the text of every TextView under a view in child order; a view that is neither a
     * TextView nor a ViewGroup gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * The retry state: no data, the ListView gone, and the state view showing its reload text.
     */
    private void assertRetryShown(NewsList list) {
        assertEquals(0, list.getDataList().size());
        assertEquals(View.GONE, listView.getVisibility());
        assertEquals(View.VISIBLE, list.state().getVisibility());
        assertEquals("暂无数据，点击重新加载", texts(list.state()));
    }

    @Test
    public void listPageFillsTheListAndHidesTheStateView() {
        NewsList list = newsList(ApiUrls.newsUrl(1, 20));

        list.loadData();
        answer.await();

        assertTrue(list.getDataList().size() > 0);
        // The adapter's count equals the number of data rows here.
        assertEquals(list.getDataList().size(), list.getAdapter().getCount());
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(View.GONE, list.state().getVisibility());
        assertNull(answer.error);
    }

    @Test
    public void errorCodeShowsTheRetryState() {
        // A URL whose answer carries an error code; it ends in the same retry state as an empty
        // list.
        NewsList list = newsList("https://service.example/?r=showbill/my&p=1&pagesize=20");

        list.loadData();
        answer.await();

        assertRetryShown(list);
    }

    @Test
    public void emptyListShowsTheRetryState() {
        // Page 99 answers with an empty list.
        NewsList list = newsList(ApiUrls.newsUrl(99, 20));

        list.loadData();
        answer.await();

        assertRetryShown(list);
    }

    @Test
    public void emptyBodyIsAnError() {
        NewsList list = newsList("http://download.appserver.example/app.apk");

        list.loadData();
        answer.await();

        // An empty body reaches the callback as a NullPointerException and still leaves the retry
        // state.
        assertTrue(answer.error instanceof NullPointerException);
        assertRetryShown(list);
    }

    @Test
    public void tapOnTheRetryStateLoadsAgain() {
        NewsList list = newsList(ApiUrls.newsUrl(99, 20));
        list.loadData();
        answer.await();
        // The URL is changed on the kept RequestData, so the tap reloads with page 1.
        list.getRequestInfo().setUrl(ApiUrls.newsUrl(1, 20));
        // Cleared so that the next result checked is the reload's own.
        answer.value = null;

        list.state().performClick();
        answer.await();

        assertTrue(list.getDataList().size() > 0);
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(View.GONE, list.state().getVisibility());
    }

    @Test
    public void footerOnAFullPageLoadsTheNextPageBelowIt() {
        NewsList list = newsList(ApiUrls.newsUrl(1, 20));
        list.loadData();
        answer.await();
        assertEquals(20, list.getDataList().size());
        MessegeEntity first = list.getDataList().get(0);
        answer.value = null;

        // With 20 data rows, the footer sits at adapter position 20, just after them.
        View footer = listView.getAdapter().getView(20, null, listView);
        listView.performItemClick(footer, 20, 20);
        answer.await();

        assertEquals(ApiUrls.newsUrl(2, 20), list.getRequestInfo().getUrl());
        assertTrue(list.getDataList().size() > 20);
        // The next page is appended, so the first row is still the same object.
        assertTrue(first == list.getDataList().get(0));
    }

    @Test
    public void footerOnAShortPageSaysNoMore() {
        NewsList list = newsList(ApiUrls.newsUrl(1, 5));
        list.loadData();
        answer.await();
        assertEquals(5, list.getDataList().size());

        // Five rows are less than a full page, so the footer shows the no-more text and the
        // request URL stays at page 1.
        View footer = listView.getAdapter().getView(5, null, listView);
        listView.performItemClick(footer, 5, 5);

        assertEquals("没有更多数据了", texts(footer));
        assertEquals(ApiUrls.newsUrl(1, 5), list.getRequestInfo().getUrl());
    }

    @Test
    public void footerAfterANextPageFailedOfflineLoadsThatPageOnceOnline() {
        NewsList list = newsList(ApiUrls.newsUrl(1, 20));
        list.loadData();
        answer.await();
        assertEquals(20, list.getDataList().size());
        answer.value = null;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline click.
        NetworkInfo online = cm.getActiveNetworkInfo();
        View footer = listView.getAdapter().getView(20, null, listView);

        shadowOf(cm).setActiveNetworkInfo(null);
        // This offline click fails without advancing the page index, so the next online click asks
        // for page 2, not 3.
        listView.performItemClick(footer, 20, 20);
        shadowOf(cm).setActiveNetworkInfo(online);
        listView.performItemClick(footer, 20, 20);
        answer.await();

        assertEquals(ApiUrls.newsUrl(2, 20), list.getRequestInfo().getUrl());
        assertTrue(list.getDataList().size() > 20);
    }

    @Test
    public void emptyNextPageSaysNoMoreWithoutAFailureToast() {
        NewsList list = new NewsList(activity, container, listView.getId(), ApiUrls.newsUrl(1, 20)) {
            @Override
            protected String buildPageUrl(int pageSize, int pageIndex) {
                return ApiUrls.newsUrl(99, pageSize);
            }
        };
        list.setCallback(answer);
        list.loadData();
        answer.await();
        assertEquals(20, list.getDataList().size());
        answer.value = null;

        View footer = listView.getAdapter().getView(20, null, listView);
        listView.performItemClick(footer, 20, 20);
        answer.await();
        // Lets posted UI work, such as a toast, run before the toast is checked.
        AppTestSupport.settle(100);

        assertEquals(20, list.getDataList().size());
        assertEquals("没有更多数据了", texts(footer));
        // An empty next page is shown as the end of the list, not as a load failure.
        assertFalse("加载数据失败".equals(AppTestSupport.toast()));
    }

    @Test
    public void withoutNetworkNoRequestIsMadeAndTheNetworkStateShows() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsList list = newsList(ApiUrls.newsUrl(1, 20));

        list.loadData();
        // Waits a fixed time instead of using await, since no answer is expected; value stays null
        // because nothing answered.
        AppTestSupport.settle(300);

        assertNull(answer.value);
        assertEquals(View.GONE, listView.getVisibility());
        assertEquals("网络连接异常，点击重新加载", texts(list.state()));
    }

    @Test
    public void postSendsTheBodyAndHandsTheAnswerOn() throws Exception {
        final Form form = new Form(activity);

        // Login body as the form screens send it; the answer should carry errcode 0 and an access
        // token.
        form.postRequest(ApiUrls.loginUrl(), "{\"mobile\":\"13800000001\",\"pass\":\"demo123\"}");
        // Polls until handleSuccess has stored the answer.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.answer != null;
            }
        });

        JSONObject answer = new JSONObject(form.answer);
        assertEquals(0, answer.getInt("errcode"));
        assertFalse(answer.getString("access_token").isEmpty());
    }

    private Exception executeAtOnce(RequestData data) {
        // One-element array so the anonymous callback can store the error.
        final Exception[] error = new Exception[1];
        new HttpRequester().execute(data, new RequestExecutor.ResponseCallback() {
            @Override
            public void onError(Exception e) {
                error[0] = e;
            }

            @Override
            public void onSuccess(String response) {
            }
        });
        // These refusals are reported before execute returns, so the error must already be set
        // here.
        assertNotNull(error[0]);
        return error[0];
    }

    @Test
    public void requestWithoutMethodIsRefused() {
        assertEquals("请求方法为空!", executeAtOnce(new RequestData().setUrl(ApiUrls.newsUrl(1, 20))).getMessage());
    }

    @Test
    public void requestWithoutUrlIsRefused() {
        assertEquals("请求链接为空!", executeAtOnce(new RequestData().setMethod("GET")).getMessage());
    }

    @Test
    public void postWithoutBodyIsRefused() {
        assertEquals("POST内容为空!",
                executeAtOnce(new RequestData().setMethod("POST").setUrl(ApiUrls.loginUrl())).getMessage());
    }
}
