/*
 * Holds its view only through a SoftReference, so getView can return null once the view is
 * collected or after release; subclasses create the HttpRequester and implement execute and
 * cancel.
 */
package com.belrilix.raltafen.net.request;

import java.lang.ref.SoftReference;

public abstract class RequestPresenter<T> {
    protected SoftReference<T> view;
    protected HttpRequester requester;

    public RequestPresenter(T view) {
        if (view == null) {
            throw new NullPointerException("IRequestView is null!");
        }
        this.view = new SoftReference<>(view);

        // Runs inside this constructor, before subclass fields are initialized.
        requester = createRequester();
    }

    public abstract HttpRequester createRequester();

    public abstract void execute();

    public abstract void cancel();

    public T getView() {
        return this.view != null ? this.view.get() : null;
    }

    public void release() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }
}
