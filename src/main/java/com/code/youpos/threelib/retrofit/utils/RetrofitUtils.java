/*
 * Holds Retrofit instances for three back ends, each using Gson conversion and RxJava 2 call
 * adapters. The JF and pay instances are built on first request and then reused. getRetrofits
 * builds a new instance with a new HTTPS client on every call, so it always reads the current
 * AppConfig base URL.
 */
package com.code.youpos.threelib.retrofit.utils;

import com.code.youpos.util.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static volatile RetrofitUtils singleton = null;
    private static Retrofit mRetrofits;
    private static Retrofit mJFRetrofits;
    private static Retrofit mPayRetrofits;

    private RetrofitUtils() {

    }

    /**
     * Double-checked locking; because singleton is volatile, other threads see the fully built
     * instance.
     */
    public static RetrofitUtils getInstance() {

        if (singleton == null) {
            synchronized (RetrofitUtils.class) {
                if (singleton == null) {
                    singleton = new RetrofitUtils();
                }
            }
        }

        return singleton;
    }

    /**
     * The base URL is read only on the first call, so later changes to AppConfig.getJfBaseUrl()
     * are not picked up.
     */
    public Retrofit getFJRetrofits() {
        if (mJFRetrofits == null) {
            mJFRetrofits = new Retrofit.Builder()
                    .baseUrl(AppConfig.getJfBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttp3Utils.getJFOkHttpClients())
                    .build();
        }
        return mJFRetrofits;
    }

    public Retrofit getRetrofits() {
        mRetrofits = new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttp3Utils.getOkHttpClients())
                .build();
        return mRetrofits;
    }

    /**
     * Uses a fixed base URL instead of AppConfig, with its own HTTPS client from getOkHttpClients
     * created once together with this instance.
     */
    public Retrofit getPayRetrofits() {
        if (mPayRetrofits == null) {
            mPayRetrofits = new Retrofit.Builder()
                    .baseUrl("http://pay.example/axPay/product/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttp3Utils.getOkHttpClients())
                    .build();
        }
        return mPayRetrofits;
    }

}
