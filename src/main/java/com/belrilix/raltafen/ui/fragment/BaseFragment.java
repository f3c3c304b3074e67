/*
 * Serves as the base fragment, keeping its hidden or shown state when it is recreated and storing
 * the context it is attached to. Subclasses supply their layout through createContentView, which
 * onCreateView calls. onSaveInstanceState writes the hidden flag, and onCreate reads it back and
 * applies hide or show in a fragment transaction.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Assigned in onAttach and used as the host context by subclasses.
     */
    public Context context;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a saved bundle, so a new fragment keeps the visibility its
        // fragment manager gives it.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("state_is_hidden");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) ft.hide(this);
            else ft.show(this);
            // commit is asynchronous, so the hide or show takes effect when the manager runs its
            // pending transactions.
            ft.commit();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putBoolean("state_is_hidden", isHidden());
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return this.createContentView(inflater, container, savedInstanceState);
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState);

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

}
