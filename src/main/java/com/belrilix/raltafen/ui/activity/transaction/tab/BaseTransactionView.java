/*
 * Base for views that build their root View once, from the constructor. createView runs before
 * subclass field initializers, so it can use context but not subclass fields.
 */
package com.belrilix.raltafen.ui.activity.transaction.tab;

import android.content.Context;
import android.view.View;

public abstract class BaseTransactionView {

    public Context context;
    public View rootView;

    public BaseTransactionView(Context context) {
        this.context = context;
        rootView = createView();
    }

    protected abstract View createView();

    protected void onInit() { }

    public View getRootView() {
        return rootView;
    }
}
