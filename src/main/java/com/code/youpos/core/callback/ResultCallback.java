package com.code.youpos.core.callback;

/**
 * The outcome of an asynchronous helper call (a token fetch, the merchant information load, an
 * address lookup). onSuccess receives the result; onFailure receives the reason, and by default
 * only hands it to CallbackDefaults.handleFailure.
 */
public interface ResultCallback {

    void onSuccess(Object data);

    /**
     * @param isCustom true when the message is the server's own reply to the request, false when
     *                 the request itself failed
     * @param message  the reason, possibly null
     */
    default void onFailure(boolean isCustom, String message) {
        CallbackDefaults.handleFailure(this, isCustom, message);
    }
}
