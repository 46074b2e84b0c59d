package com.code.youpos.ui.view;

import android.os.Handler;
import android.os.Looper;

/** A main-thread Handler that passes its messages to the given callback. */
public class MessageHandler extends Handler {

    public MessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    /** Sends an empty message with the given what. */
    public boolean sendEmpty(int what) {
        return sendEmptyMessage(what);
    }
}
