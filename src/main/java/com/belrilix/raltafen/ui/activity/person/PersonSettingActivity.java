/*
 * Settings screen with two rows. One opens the feedback list of the bundled customer-service SDK,
 * and the other asks the shared update manager to check for a new app version. initViews shows the
 * action-bar title and back arrow and sends all three clicks to onClick, which dispatches on view
 * id. onResume and onPause report the screen to the statistics service.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.kf5sdk.init.KF5SDKConfig;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.UpdateManager;
import com.belrilix.raltafen.home.presenter.PushSettingPresenter;
import com.belrilix.raltafen.ui.activity.BaseActivity;

/**
 * <code>PersonSettingActivity</code>个人设置界面
 *
 */
public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PersonSettingActivity.class.getSimpleName();

    private RelativeLayout feedbackItem;
    private RelativeLayout updateItem;
    private PushSettingPresenter updateHelper;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.person_setting_layout);
        updateHelper = new PushSettingPresenter(this);
    }

    @Override
    protected void initViews() {
        feedbackItem = (RelativeLayout) findViewById(R.id.person_setting_feedback);
        // The id is spelled updata, and it must match both the layout and the case in onClick.
        updateItem = (RelativeLayout) findViewById(R.id.person_setting_updata);

        ImageView imageView = (ImageView) findViewById(R.id.actionbar_back_image);
        TextView textView = (TextView) findViewById(R.id.actionbar_title_center_text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.setting));

        imageView.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                finishActivity();
                break;
            case R.id.person_setting_feedback:
                // The SDK singleton starts the feedback screen, with this activity as its context.
                KF5SDKConfig.INSTANCE.startFeedBackListActivity(this);
                break;
            case R.id.person_setting_updata:
                // The shared update manager is bound to this activity; the argument is passed
                // through unchanged, and the check and its results are handled inside that
                // manager.
                UpdateManager.getInstance(PersonSettingActivity.this).checkUpdate(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Paired with the onPause call below, so the statistics session covers the time the screen
        // is visible.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
