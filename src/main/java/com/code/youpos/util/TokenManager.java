package com.code.youpos.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.MerchantInformation;
import com.code.youpos.common.bean.Token;
import com.code.youpos.core.callback.ResultCallback;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Server round trips that several screens need before their own request: a one-time token for a
 * given operation (getToken) and the merchant information after sign-in (loadMerchantInfo).
 * Each request is tied to the given activity, or to the attached main screen when none is given,
 * and is disposed with it.
 */
public class TokenManager {

    private static final TokenManager INSTANCE = new TokenManager();

    private WeakReference<Activity> attached = new WeakReference<>(null);

    private TokenManager() {
    }

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    /** The screen that hosts requests made without an activity of their own (the main screen). */
    public void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    /**
     * Fetches a token for the operation tokenType (e.g. "68" for a file upload) and hands the
     * Token to callback.onSuccess. A failure, or a reply without a token, goes to
     * callback.onFailure; the observer has already shown the message.
     */
    public void getToken(Activity activity, String tokenType, ResultCallback callback) {
        Activity host = host(activity);
        Map<String, String> params = new HashMap<>();
        params.put("tokenType", tokenType);
        keep(host, NetWorks.GetToken(params, new TokenObserver(context(host), new Reporter(callback))));
    }

    /**
     * Loads the signed-in merchant's information into AppConfig.merchantInformation (and its
     * merchant number into AppConfig.merchId), then hands it to callback.onSuccess.
     */
    public void loadMerchantInfo(Activity activity, ResultCallback callback) {
        Activity host = host(activity);
        keep(host, NetWorks.Information(null, new MerchantInfoObserver(context(host), new Reporter(callback))));
    }

    private Activity host(Activity activity) {
        return activity != null ? activity : attached.get();
    }

    private static Context context(Activity host) {
        return host != null ? host : ChanJetApplication.getInstance();
    }

    private static void keep(Activity host, Disposable request) {
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).addDisposable(request);
        }
    }

    /** Hands exactly one outcome to the callback: a result, or the reason there is none. */
    private static final class Reporter {

        private final ResultCallback callback;
        private boolean reported;

        Reporter(ResultCallback callback) {
            this.callback = callback;
        }

        void succeed(Object result) {
            if (!reported) {
                reported = true;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }

        void fail(boolean isCustom, String message) {
            if (!reported) {
                reported = true;
                if (callback != null) {
                    callback.onFailure(isCustom, message);
                }
            }
        }
    }

    // The observers name their bean type directly, because CommDataObserver reads it from the
    // type argument of its direct subclass.

    private static final class TokenObserver extends CommDataObserver<Token> {

        private final Reporter reporter;

        TokenObserver(Context context, Reporter reporter) {
            super(context, false);
            this.reporter = reporter;
        }

        @Override
        public void onSuccess(Token token) {
            if (token == null || TextUtils.isEmpty(token.getToken())) {
                reporter.fail(true, "获取令牌失败");
            } else {
                reporter.succeed(token);
            }
        }

        @Override
        public void onErrorOprate(CommonData data) {
            super.onErrorOprate(data);
            reporter.fail(true, data == null ? null : data.getMessage());
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            reporter.fail(false, e == null ? null : e.getMessage());
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // A success reply without data reaches no onSuccess.
            reporter.fail(true, "获取令牌失败");
        }
    }

    private static final class MerchantInfoObserver extends CommDataObserver<MerchantInformation> {

        private final Reporter reporter;

        MerchantInfoObserver(Context context, Reporter reporter) {
            super(context, false);
            this.reporter = reporter;
        }

        @Override
        public void onSuccess(MerchantInformation information) {
            if (information == null) {
                reporter.fail(true, "获取商户信息失败");
                return;
            }
            AppConfig.merchantInformation = information;
            AppConfig.merchId = information.getMerchId();
            reporter.succeed(information);
        }

        @Override
        public void onErrorOprate(CommonData data) {
            super.onErrorOprate(data);
            reporter.fail(true, data == null ? null : data.getMessage());
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            reporter.fail(false, e == null ? null : e.getMessage());
        }

        @Override
        public void onComplete() {
            super.onComplete();
            reporter.fail(true, "获取商户信息失败");
        }
    }
}
