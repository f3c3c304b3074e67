/*
 * Sets up a gesture password for the first time. The user draws a pattern on the first page of a
 * two-page pager and then draws it again on the second page. The first drawing needs at least four
 * points, and each drawing's point indices are joined into a string. When the two strings match, a
 * hash is saved in preferences under "tran_key", the current user's gesture flags are set, and the
 * host switches to the trade fragment. On a mismatch, both drawings are cleared and the pager
 * returns to the first page. Delayed steps run on the application's main handler.
 */
package com.belrilix.raltafen.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.ViewPagerAdapter;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.GestureLockViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次手势密码设置
 */
public class GestureCreateFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private GestureLockViewGroup firstGestureView, secondGestureView;
    private ViewPager pager;
    private TextView saveContentText;
    /**
     * Point indices of the accepted first drawing, joined together, so points 1, 2, 5 and 8 give
     * "1258".
     */
    private StringBuilder firstGesture = new StringBuilder();
    /**
     * Filled by the second drawing and compared with firstGesture as a string.
     */
    private StringBuilder secondGesture = new StringBuilder();
    // 延时处理的handler
    private Handler handler = RaltaFenApplication.getMainHandler();

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lock_create, container, false);
        initViews();
        return rootView;
    }

    /**
     * Creates both lock views in code and gives them to the pager: page 0 takes the first drawing
     * and page 1 the confirmation.
     */
    protected void initViews() {
        View backBtn = rootView.findViewById(R.id.gesture_back);
        saveContentText = (TextView) rootView.findViewById(R.id.gesture_save_content);
        backBtn.setOnClickListener(this);
        pager = (ViewPager) rootView.findViewById(R.id.gesture_pager);
        List<View> views = new ArrayList<>();

        firstGestureView = new GestureLockViewGroup(getActivity());
        secondGestureView = new GestureLockViewGroup(getActivity());

        // A single layout-params object that fills the page is shared by both views.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        firstGestureView.setLayoutParams(lp);
        secondGestureView.setLayoutParams(lp);
        views.add(firstGestureView);
        views.add(secondGestureView);

        pager.setAdapter(new ViewPagerAdapter(views));
        firstGestureView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {

            // The returned flag, true only for an accepted pattern, goes back to the lock view.
            @Override
            public boolean onGestureLock(List<Integer> list) {
                boolean result = false;
                // With fewer than four points nothing is recorded and the view is reset after 500
                // ms, so a three-point pattern stays on screen briefly and then clears.
                if (list.size() < 4) {
                    // 最少长度四
                    ToastUtils.showShort("密码长度不能少于四");
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            firstGestureView.reset();
                        }
                    }, 500);
                } else {
                    result = true;
                    firstGestureView.setFinish(true);
                    // Appends each index, and the builder is emptied only in resetGesture.
                    for (int i = 0; i < list.size(); i++) {
                        firstGesture.append(list.get(i));
                    }
                    // The pager moves to the confirmation page 500 ms after a valid first drawing.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // 延时切换到第二次绘制
                            pager.setCurrentItem(1);
                        }
                    }, 500);
                }
                return result;
            }
        });
        secondGestureView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {

            @Override
            public boolean onGestureLock(List<Integer> list) {
                boolean result = false;
                // The confirmation has no minimum length, and any drawing is compared against the
                // first.
                secondGestureView.setFinish(true);
                for (int i = 0; i < list.size(); i++) {
                    secondGesture.append(list.get(i));
                }

                // With first "1258" and second "1258" the gesture is saved, while a second "1259"
                // calls resetGesture.
                if (firstGesture.toString().equals(secondGesture.toString())) {
                    result = true;
                    saveGesture(firstGesture.toString());
                } else {
                    resetGesture();
                }
                return result;
            }
        });
    }

    /**
     * 第二次绘制与上次不一致，重新设置绘制
     */
    private void resetGesture() {
        // 与第一次不一致，重置
        saveContentText.setText("与上次绘制不一致，请重新绘制");
        // The red message stays for 1000 ms. After that both builders are emptied, both views are
        // reset and marked unfinished, and the pager returns to page 0 with the default prompt in
        // white.
        saveContentText.setTextColor(Color.RED);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Both builders must be emptied, or the next drawings would be appended to the old
                // digits and could never match.
                firstGesture.setLength(0);
                secondGesture.setLength(0);
                firstGestureView.reset();
                firstGestureView.setFinish(false);
                secondGestureView.reset();
                secondGestureView.setFinish(false);
                pager.setCurrentItem(0);
                saveContentText.setText("请绘制手势密码");
                saveContentText.setTextColor(Color.WHITE);
            }
        }, 1000);
    }

    /**
     * 保存绘制密码
     */
    private void saveGesture(String gesture) {
        // Only the hash of the joined index string is stored, and the following lines set both
        // gesture flags on the current user.
        saveContentText.setText("手势密码设置成功");
        // 手势密码保存到本地
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key",
                CipherUtil.hash(gesture));
        RaltaFenApplication.getCurrentUser().setGesture(true);
        RaltaFenApplication.getCurrentUser().setIsLoginGestures(true);

        // After 500 ms the host switches to a new trade fragment if it is a RaltafenActivity. If
        // the fragment has been detached by then, getActivity() returns null, the instanceof test
        // fails, and nothing happens.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof RaltafenActivity) {
                    ((RaltafenActivity) activity).changeTradeFragment(TradeFragment.newInstance());
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // The back button asks for confirmation instead of leaving straight away.
        switch (v.getId()) {
            case R.id.gesture_back:
                // 征询用户
                showGiveUpDialog();
                break;
        }
    }

    /**
     * 放弃设置
     */
    private void showGiveUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("放弃设置手势密码");
        builder.setMessage("你可在我-我的账户中设置和管理您的手势密码");
        // Giving up switches to the trade fragment without saving anything, so the stored hash and
        // the user flags are left unchanged.
        builder.setPositiveButton("放弃设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FragmentActivity activity = getActivity();
                if (activity instanceof RaltafenActivity) {
                    ((RaltafenActivity) activity).changeTradeFragment(TradeFragment.newInstance());
                }
            }
        });
        // Choosing to continue only dismisses the dialog, and the drawings and current page stay
        // as they were.
        builder.setNegativeButton("继续设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
}
