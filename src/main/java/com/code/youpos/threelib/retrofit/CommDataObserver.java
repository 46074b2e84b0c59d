package com.code.youpos.threelib.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.code.youpos.common.bean.CommonData;
import com.code.youpos.threelib.retrofit.rsa.GsonUtil;
import com.code.youpos.util.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

/**
 * Turns a server reply into the bean T: a success code hands the checked and decrypted data to
 * onSuccess(T), or to onSuccess(List<T>) when the data is an array and T is not a list; any other
 * code goes to onErrorOprate. T is read from the subclass's type argument; for CommonData the
 * reply itself is handed on.
 */
public class CommDataObserver<T> extends DisposableObserver<CommonData> {

    protected final Context context;
    private final boolean showLoading;
    private final boolean silent;
    private ProgressDialog loading;

    public CommDataObserver(Context context) {
        this(context, true, false);
    }

    public CommDataObserver(Context context, boolean showLoading) {
        this(context, showLoading, false);
    }

    public CommDataObserver(boolean showLoading, Context context) {
        this(context, showLoading, false);
    }

    /**
     * @param silent when true, failures show no message
     */
    public CommDataObserver(Context context, boolean showLoading, boolean silent) {
        this.context = context;
        this.showLoading = showLoading;
        this.silent = silent;
    }

    public void onSuccess(T data) {
    }

    public void onSuccess(List<T> list) {
    }

    /** A reply whose code is not the success code. */
    public void onErrorOprate(CommonData data) {
        if (!silent && data != null) {
            toast(data.getMessage());
        }
    }

    @Override
    protected void onStart() {
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loading = new ProgressDialog(context);
            loading.setMessage("加载中...");
            loading.setCancelable(false);
            loading.show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(CommonData data) {
        hideLoading();
        if (!AppConfig.successCode.equals(data.getCode())) {
            onErrorOprate(data);
            return;
        }
        Type type = beanType();
        if (type == CommonData.class) {
            onSuccess((T) data);
            return;
        }
        if (TextUtils.isEmpty(data.getData())) {
            return;
        }
        JsonElement json = GsonUtil.gsonToObject(data, JsonElement.class);
        if (json == null) {
            toast("数据校验失败");
            return;
        }
        Gson gson = new Gson();
        boolean listType = type instanceof ParameterizedType && List.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType());
        if (json.isJsonArray() && !listType) {
            onSuccess((List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType()));
        } else {
            T bean = gson.fromJson(json, type);
            if (bean != null) {
                onSuccess(bean);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        if (!silent) {
            toast("请求失败，请检查您的网络连接");
        }
    }

    @Override
    public void onComplete() {
        hideLoading();
    }

    private void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    private void toast(String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** The type argument that the concrete subclass gives for T; Object when none is given. */
    private Type beanType() {
        Class<?> cls = getClass();
        while (cls.getSuperclass() != CommDataObserver.class) {
            cls = cls.getSuperclass();
        }
        Type superType = cls.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof WildcardType) {
                arg = ((WildcardType) arg).getUpperBounds()[0];
            }
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return Object.class;
    }
}
