/*
 * Builds a TLS socket factory and the X509 trust manager it uses, both based on the platform's
 * default trust store. provideSSLSocketFactory gets its manager from provideX509TrustManager,
 * which looks it up once and caches it in trustManager, so the factory and later callers share one
 * instance. Lookup failures surface as IllegalStateException.
 */
package com.code.youpos.threelib.retrofit.utils;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for the app's HTTP client: trusts the platform's default trust store only.
 */
public class SSLOneHelper {

    /**
     * Null until the first successful provideX509TrustManager call, then reused.
     */
    private X509TrustManager trustManager;

    /**
     * The context is accepted but not kept.
     */
    public SSLOneHelper(Context context) {
    }

    public SSLSocketFactory provideSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider choose its default source.
            sslContext.init(null, new TrustManager[]{provideX509TrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public X509TrustManager provideX509TrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Reached when the factory returned no X509 manager; the field stays null, so the next
            // call tries the lookup again.
            if (trustManager == null) {
                throw new IllegalStateException("no X509TrustManager in the default trust store");
            }
        }
        return trustManager;
    }
}
