/*
 * Sets up a gesture password in two pages of a ViewPager, each holding a GestureLockViewGroup. The
 * first page accepts a pattern of at least four cells and stores its cell numbers as text. The
 * second page must produce the same text, which is then hashed into the "tran_key" preference and
 * marks the current user as having a gesture. The screen then returns RESULT_OK with isGesture
 * true. A mismatch clears both patterns and both views after one second and returns to the first
 * page. Both back paths ask for confirmation, and giving up returns isGesture false and sets the
 * application's gestureTag back to 0.
 */
package com.belrilix.raltafen.ui.activity.person.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.ViewPagerAdapter;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.widget.GestureLockViewGroup;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GestureCreateActivity extends BaseActivity implements View.OnClickListener {
    private Handler handler;
    /**
     * Cell numbers of the confirming pattern, appended in order with no separator, so [1,2,3,4]
     * gives "1234"; only showMismatchError clears it.
     */
    private StringBuilder secondGesture;
    private static final String TAG = GestureCreateActivity.class.getSimpleName();
    private TextView gesture_save_content;
    /**
     * The first pattern in the same text form; it is compared with secondGesture and hashed when
     * they match.
     */
    private StringBuilder oneGesture;
    private GestureLockViewGroup oneGestureLockView;
    private ViewPager gesturePager;
    private GestureLockViewGroup twoGestureLockView;

    public GestureCreateActivity() {
        this.oneGesture = new StringBuilder();
        this.secondGesture = new StringBuilder();
        this.handler = RaltaFenApplication.getMainHandler();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gesture_save_activity);
        // The "constant" extra is copied into the application's gestureTag, which is 0 when the
        // extra is absent; discarding setup puts it back to 0.
        RaltaFenApplication.getApplication().gestureTag = getIntent().getIntExtra("constant", 0);
    }

    @Override
    protected void initViews() {
        View gesture_back = findViewById(R.id.gesture_back);
        this.gesture_save_content = (TextView) findViewById(R.id.gesture_save_content);
        gesture_back.setOnClickListener(this);
        this.gesturePager = (ViewPager) findViewById(R.id.gesture_pager);
        List<View> views = new ArrayList<>();
        this.oneGestureLockView = new GestureLockViewGroup(this);
        this.twoGestureLockView = new GestureLockViewGroup(this);
        // -1 is MATCH_PARENT, so both pages fill the pager in width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        this.oneGestureLockView.setLayoutParams(lp);
        this.twoGestureLockView.setLayoutParams(lp);
        views.add(this.oneGestureLockView);
        views.add(this.twoGestureLockView);
        this.gesturePager.setAdapter(new ViewPagerAdapter(views));
        // First page: draw the gesture, then move on to the confirmation page
        this.oneGestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {
            @Override
            public boolean onGestureComplete(List<Integer> list) {
                boolean success = false;
                // With fewer than four cells the code shows a toast, resets the first view after
                // 500 ms and returns false. oneGesture is left untouched, so it stays empty for
                // the next try.
                if (list.size() < 4) {
                    ToastUtils.showShort("密码长度不能少于四");
                    GestureCreateActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GestureCreateActivity.this.oneGestureLockView.reset();
                        }
                    }, 500L);
                } else {
                    success = true;
                    // The first view is marked finished and its cells are recorded before the
                    // pager moves to the second page 500 ms later.
                    GestureCreateActivity.this.oneGestureLockView.setFinish(true);
                    for (int i = 0; i < list.size(); i++) {
                        GestureCreateActivity.this.oneGesture.append(list.get(i));
                    }
                    GestureCreateActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GestureCreateActivity.this.gesturePager.setCurrentItem(1);
                        }
                    }, 500L);
                }
                return success;
            }
        });
        // Second page: the gesture must match the first one
        this.twoGestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {
            @Override
            public boolean onGestureComplete(List<Integer> list) {
                boolean success = false;
                // The second view is marked finished and its cells recorded whatever their count;
                // the four-cell rule is checked only on the first page.
                GestureCreateActivity.this.twoGestureLockView.setFinish(true);
                for (int i = 0; i < list.size(); i++) {
                    GestureCreateActivity.this.secondGesture.append(list.get(i));
                }
                // The two patterns are compared as joined strings, so [1,2,3,4] on both pages
                // matches as "1234".
                if (GestureCreateActivity.this.oneGesture.toString().equals(GestureCreateActivity.this.secondGesture.toString())) {
                    success = true;
                    GestureCreateActivity.this.saveGesture(GestureCreateActivity.this.oneGesture.toString());
                } else {
                    GestureCreateActivity.this.showMismatchError();
                }
                return success;
            }
        });
    }

    /**
     * Shows the mismatch text in red (-65536 is 0xFFFF0000). One second later it empties both
     * builders, resets and unfinishes both views, returns to page 0 and restores the prompt in
     * white (-1 is 0xFFFFFFFF). The builders must be cleared because both listeners only append;
     * otherwise the next attempt would be compared with the old cells still in front.
     */
    private void showMismatchError() {
        this.gesture_save_content.setText("与上次绘制不一致，请重新绘制");
        this.gesture_save_content.setTextColor(-65536);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GestureCreateActivity.this.oneGesture.setLength(0);
                GestureCreateActivity.this.secondGesture.setLength(0);
                GestureCreateActivity.this.oneGestureLockView.reset();
                GestureCreateActivity.this.oneGestureLockView.setFinish(false);
                GestureCreateActivity.this.twoGestureLockView.reset();
                GestureCreateActivity.this.twoGestureLockView.setFinish(false);
                GestureCreateActivity.this.gesturePager.setCurrentItem(0);
                GestureCreateActivity.this.gesture_save_content.setText("请绘制手势密码");
                GestureCreateActivity.this.gesture_save_content.setTextColor(-1);
            }
        }, 1000L);
    }

    /**
     * Stores CipherUtil.hash of the pattern text rather than the text itself. It expects a current
     * user, since getCurrentUser() is used without a null check.
     */
    private void saveGesture(String gesture) {
        this.gesture_save_content.setText("手势密码设置成功");
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", CipherUtil.hash(gesture));
        RaltaFenApplication.getCurrentUser().setGesture(true);
        RaltaFenApplication.getCurrentUser().setIsLoginGestures(true);
        // The result is set and the activity finished 500 ms after the success text is shown.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("isGesture", true);
                // -1 is RESULT_OK, and the Intent tells the caller through isGesture that a
                // gesture was saved.
                GestureCreateActivity.this.setResult(-1, intent);
                GestureCreateActivity.this.finishActivity();
            }
        }, 500L);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_back:
                showDiscardDialog();
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    /**
     * "放弃设置" resets gestureTag and returns RESULT_OK with isGesture false. "继续设置" has an empty
     * handler, so the dialog just closes and setup continues where it was.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("放弃设置手势密码");
        builder.setMessage("你可在我-我的账户中设置和管理您的手势密码");
        builder.setPositiveButton("放弃设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RaltaFenApplication.getApplication().gestureTag = 0;
                Intent intent = new Intent();
                intent.putExtra("isGesture", false);
                GestureCreateActivity.this.setResult(-1, intent);
                GestureCreateActivity.this.finishActivity();
            }
        });
        builder.setNegativeButton("继续设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sets result code 11 with no Intent data and does not finish the activity.
     */
    public void setGestureIntent() {
        setResult(11);
    }
}
