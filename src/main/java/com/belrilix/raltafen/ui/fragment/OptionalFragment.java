/*
 * Shows MarketCategoryEntity items in a SlideAndDragListView driven by OptionalController, with an
 * add button in the action bar that opens OptionalAddAcitivity. createContentView sets up the
 * action bar, then hands the list view, host activity and root view to the controller. The
 * controller is refreshed each time the fragment resumes or becomes visible again.
 */
package com.belrilix.raltafen.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.belrilix.raltafen.market.OptionalController;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.optional.OptionalAddAcitivity;
import com.belrilix.raltafen.widget.draglv.SlideAndDragListView;

public class OptionalFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private SlideAndDragListView<MarketCategoryEntity> listView;
    private OptionalController controller;

    public static Fragment newInstance() {
        return new OptionalFragment();
    }


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_optional, container, false);
        initActionBar();
        initListView();
        return rootView;
    }

    private void initListView() {
        listView = (SlideAndDragListView) rootView.findViewById(R.id.fg_optional_content_lv);
        // The controller is created only here, so the null checks below cover calls made before
        // createContentView has run.
        controller = new OptionalController(listView, getActivity(), rootView);
    }

    private void initActionBar() {
        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title_center_text);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.main_nav_optional));
        TextView leftText = (TextView) rootView.findViewById(R.id.actionbar_title_optional_add_tv);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getResources().getString(R.string.add));
        leftText.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        // The refresh runs before super.onResume, so the list updates on every return to this
        // screen.
        if (controller != null) {
            controller.refresh();
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible triggers a refresh; hiding does nothing here.
        if (!hidden && controller != null) {
            controller.refresh();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View view) {
        // The add button needs the host to be a BaseActivity for its two-argument startActivity.
        switch (view.getId()) {
            case R.id.actionbar_title_optional_add_tv: {
                ((BaseActivity) getActivity()).startActivity(OptionalAddAcitivity.class, null);
            }
            break;
        }
    }
}
