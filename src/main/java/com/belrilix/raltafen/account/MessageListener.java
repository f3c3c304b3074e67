/*
 * Callback pair that request clients use to report either an error text or a success text.
 */
package com.belrilix.raltafen.account;

public interface MessageListener {
    void showError(String error);
    void showSuccess(String message);
}
