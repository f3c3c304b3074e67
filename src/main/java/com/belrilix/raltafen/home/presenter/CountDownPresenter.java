/*
 * Shows or hides a home-screen news card with a countdown. A GET to the countdown endpoint reaches
 * handleSuccess. It cancels any running tick and, when status is "1", fills the card, stores the
 * server's current and start times in seconds, and starts a one-second Timer tick. Each tick runs
 * on the UI thread, shows startTime minus nowTime as hours, minutes and seconds, then adds one to
 * nowTime, so the countdown follows the server clock. Once the difference turns negative, the end
 * hint replaces the digits and the task stops itself. Errors and any other status hide the card.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.HmCountDownEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.raltafen.util.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CountDownPresenter extends PostRequestView implements View.OnClickListener{

    private Activity activity;
    private View rootView;

    private ViewGroup newsContainer;
    private LinearLayout countdownLayout;
    private View countdownLine;
    private TextView secText;
    private TextView hourText;
    private ImageView newsImage;
    private TextView minText;
    private TextView contentText;
    private TextView titleText;
    private TextView endText;
    private TimerTask timerTask;
    /**
     * Server time in seconds as received, advanced by one on each tick. It is compared against
     * startTime.
     */
    private long nowTime;
    private long startTime;
    private long addTime;
    private String endHint;
    private final long hourSeconds = 60 * 60;

    private final long minuteSeconds = 60;

    private final long daySeconds = 24 * 60 * 60;
    private String linkUrl = null;

    /**
     * One Timer per presenter. After release cancels it, java.util.Timer accepts no more
     * scheduling.
     */
    private Timer timer = new Timer();

    public CountDownPresenter(Activity activity, ViewGroup rootView) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    protected void initViews() {
        countdownLine = rootView.findViewById(R.id.h2_new_news_countdown_line);
        newsContainer = (RelativeLayout) rootView.findViewById(R.id.h2_new_news_container);
        countdownLayout = (LinearLayout) rootView.findViewById(R.id.h2_new_news_countdown);
        secText = (TextView) rootView.findViewById(R.id.h2_new_news_countdown_sec);
        hourText = (TextView) rootView.findViewById(R.id.h2_new_news_countdown_hour);
        minText = (TextView) rootView.findViewById(R.id.h2_new_news_countdown_min);
        titleText = (TextView) rootView.findViewById(R.id.h2_new_news_title);
        contentText = (TextView) rootView.findViewById(R.id.h2_new_news_content);
        newsImage = (ImageView) rootView.findViewById(R.id.h2_new_news_img);
        endText = (TextView) rootView.findViewById(R.id.h2_new_news_countdown_end);
        newsContainer.setOnClickListener(this);
    }

    @Override
    protected void handleSuccess(String result) {
        // Cancels first, so a repeated request never leaves two tasks both advancing nowTime.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String errmsg = object.getString("errmsg");
            int errcode = object.getInt("errcode");
            if (errmsg.equals("ok") && errcode == 0) {
                JSONObject infoObj = object.getJSONObject("info");
                HmCountDownEntity countEntity = new HmCountDownEntity();
                countEntity.fromJson(infoObj);
                if (countEntity.getStatus().equals("1")) {
                    show();
                    ImageLoader.getInstance().loadBanner(activity,countEntity.getPic(),newsImage);
                    titleText.setText(countEntity.getTitle());
                    contentText.setText(countEntity.getInfo());
                    endHint = countEntity.getStext();
                    // parseLong throws on non-numeric text. The catch below then hides the card.
                    nowTime = Long.parseLong(countEntity.getNowtime());
                    startTime = Long.parseLong(countEntity.getStime());
                    addTime = Long.parseLong(countEntity.getAddtime());
                    linkUrl = countEntity.getLinkurl();
                    startCountDown();
                } else {
                    hide();
                }
            } else {
                hide();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            hide();
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // A failed request also stops the tick before hiding, so no task keeps updating hidden
        // views.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        hide();
    }

    @Override
    protected RequestData createRequestInfo() {
        return new RequestData().setUrl(ApiUrls.countdownUrl()).setMethod("GET").setEntityClass(HmCountDownEntity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.h2_new_news_container:
                // With no link, a tap on the card does nothing.
                if (!TextUtils.isEmpty(linkUrl)){
                    Intent intent = new Intent(activity, X5WebActivity.class);
                    intent.putExtra("uri", linkUrl);
                    intent.putExtra("title", "详情");
                    activity.startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void release() {
        super.release();
        timer.cancel();
    }

    public void hide() {

        // Visibility changes only when the state differs, and the separator line always follows
        // the container.
        if (newsContainer.getVisibility() == View.VISIBLE) {
            newsContainer.setVisibility(View.GONE);
            countdownLine.setVisibility(View.GONE);
        }

    }

    private void show() {
        if (newsContainer.getVisibility() == View.GONE) {
            newsContainer.setVisibility(View.VISIBLE);
            countdownLine.setVisibility(View.VISIBLE);
        }
    }

    public void startCountDown() {
        // The null check keeps a single task alive. handleSuccess and refreshCountDown set the
        // field to null when they cancel.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so views are only touched through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Renders before incrementing, so the first tick, one second after
                            // scheduling, shows the difference exactly as fetched.
                            refreshCountDown(nowTime,startTime);
                            nowTime++;
                        }
                    });
                }
            };
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void refreshCountDown(long serviceTime , long cutTime) {
        long circulation = cutTime - serviceTime;
        if (circulation >= 0) {
            // Example: circulation 3725 gives hour 1, minute 2 and second 5. Hours are not wrapped
            // at 24, so 90000 shows 25 hours.
            int hour = (int) Math.floor(circulation / hourSeconds);
            int minute = (int) Math.floor(circulation % hourSeconds / minuteSeconds);
            int second = (int) Math.floor(circulation % minuteSeconds);
            hourText.setText(hour+"");
            minText.setText(minute+"");
            secText.setText(second+"");
            endText.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
        } else {
            // The end hint is set only on the first negative tick; later calls skip this block.
            if (endText.getVisibility() == View.GONE) {
                endText.setVisibility(View.VISIBLE);
                endText.setText(endHint);
                countdownLayout.setVisibility(View.GONE);
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }
}
