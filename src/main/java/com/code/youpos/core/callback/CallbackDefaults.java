package com.code.youpos.core.callback;

import com.code.youpos.util.LogUtils;

/**
 * What ResultCallback.onFailure does when a callback does not handle failures itself. The
 * failure has already been shown to the user by the request's observer, so it is only logged.
 */
public class CallbackDefaults {

    private CallbackDefaults() {
    }

    public static void handleFailure(ResultCallback callback, boolean isCustom, String message) {
        LogUtils.log("ResultCallback", (isCustom ? "server: " : "request: ") + message);
    }
}
