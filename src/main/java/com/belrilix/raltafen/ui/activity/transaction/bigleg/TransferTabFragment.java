/*
 * Hosts three transfer pages in a ViewPager that is switched by a RadioGroup. The first page
 * depends on the user's qytype (SmsTransferFragment for 217, otherwise YibaoTransferFragment),
 * followed by TransferOutFragment and TransferRecordFragment. Each radio button maps to a fixed
 * page index with no scroll animation. showRecordPage lets the transfer-out page jump to the
 * records tab and reload it after a successful withdrawal.
 */
package com.belrilix.raltafen.ui.activity.transaction.bigleg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class TransferTabFragment extends BaseTradeFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private TransferRecordFragment recordFragment;
    /**
     * Order matters: index 0, 1 and 2 back radio buttons 1, 2 and 3 and the adapter's positions.
     */
    private List<Fragment> fragments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transfer_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        tabGroup = rootView.findViewById(R.id.tab_radio_group);
        tabGroup.setOnCheckedChangeListener(this);

        viewPager = rootView.findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        if (isSpecialUser()) {
            fragments.add(new SmsTransferFragment());
        } else {
            fragments.add(new YibaoTransferFragment());
        }
        fragments.add(new TransferOutFragment());
        // Kept in its own field so showRecordPage can call refreshRecords on it directly.
        recordFragment = new TransferRecordFragment();
        fragments.add(recordFragment);

        // Uses the child fragment manager, so the pages' getParentFragment returns this fragment,
        // which TransferOutFragment relies on.
        viewPager.setAdapter(new TransferPagerAdapter(getChildFragmentManager()));
        // The checked-change listener was attached above, so this call runs onCheckedChanged and
        // shows page 0.
        tabGroup.check(R.id.tab_radio_button_1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_radio_button_1:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tab_radio_button_2:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.tab_radio_button_3:
                viewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

    public void showRecordPage() {
        // Checking the third button runs onCheckedChanged, which moves the pager to index 2 before
        // the records are reloaded.
        tabGroup.check(R.id.tab_radio_button_3);
        recordFragment.refreshRecords();
    }

    private boolean isSpecialUser() {
        UserBean bean = RaltaFenApplication.getUserBean();
        // Returns true only when qytype equals 217; that choice decides which fragment fills page
        // 0.
        return bean.getQytype() == 217;
    }

    class TransferPagerAdapter extends FragmentPagerAdapter {

        public TransferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3, matching the three fragments always added in initViews.
            return 3;
        }
    }
}
