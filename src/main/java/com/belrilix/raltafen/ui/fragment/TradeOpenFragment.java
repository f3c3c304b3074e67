/*
 * Shows the account-opening entry screen with a centred action-bar title. Tapping the open area
 * loads user info through the UserInfoLoader singleton. On success the host activity starts the
 * account-opening info activity with request code 2; on failure the loader's message is shown as a
 * toast.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.UserInfoLoader;
import com.belrilix.raltafen.ui.activity.open.OpenAccountForInfo;
import com.raltafen.util.ToastUtils;

public class TradeOpenFragment extends BaseFragment {

    public static Fragment newInstance(){
        return new TradeOpenFragment();
    }

    private View rootView;


    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_trade_open, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView centerText = (TextView)rootView.findViewById(R.id.actionbar_title_center_text);
        centerText.setVisibility(View.VISIBLE);
        centerText.setText("开户");
        rootView.findViewById(R.id.fragment_trade_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpenAccount();
            }
        });
    }

    /***************************开户******************************************/
    private void startOpenAccount() {
        UserInfoLoader mInfoLoader = UserInfoLoader.getInstance();
        // 设置请求结果监听
        mInfoLoader.setListener(new UserInfoLoader.UserInfoListener() {
            @Override
            public void onResult(boolean success, String message) {
                if(success) {
                    // The result can arrive after the fragment is detached. getActivity() is then
                    // null and nothing is started.
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), OpenAccountForInfo.class);
                    // Started from the activity with request code 2, so the activity's
                    // onActivityResult receives the outcome.
                    getActivity().startActivityForResult(intent, 2);
                }else{
                    ToastUtils.showLong(message);
                }
            }
        });

        mInfoLoader.load(getActivity());
    }
}
