/*
 * Base fragment for the trade screens. It stores the attached Context in mContext for subclasses
 * and logs onCreateView, onResume and onPause under the "bigleg" tag with the concrete subclass
 * name.
 */
package com.belrilix.raltafen.ui.activity.transaction.bigleg;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltafen.util.LogUtil;

public class BaseTradeFragment extends Fragment {
    /**
     * Assigned in onAttach, so subclasses can use it from onCreateView onward but not before the
     * fragment is attached.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This log appears only when a subclass calls super.onCreateView; subclasses that inflate
        // their own view without calling super skip it.
        LogUtil.logErrorWithTag("bigleg", "父类 - - " + this.getClass().getSimpleName() + " - - onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logErrorWithTag("bigleg", this.getClass().getSimpleName() + "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logErrorWithTag("bigleg", this.getClass().getSimpleName() + "onPause()");
    }
}
