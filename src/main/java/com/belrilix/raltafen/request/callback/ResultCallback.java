/*
 * Generic varargs callback; PostRequestView passes 2 to report a failure.
 */
package com.belrilix.raltafen.request.callback;

public interface ResultCallback<T> {
    void onResult(T... results);
}
