package com.code.youpos.ui.view.mzbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.code.youpos.common.bean.Advert;
import com.code.youpos.util.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the pages of the home banner: one image per advert, loaded from the advert's file path
 * in the background (a path without a scheme is taken relative to the server's base URL). Until
 * the image is there, or when it cannot be loaded, the page shows a plain colour.
 */
public class BannerHolderCreator {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final int count;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** count: the number of adverts the banner shows (read out with each page). */
    public BannerHolderCreator(int count) {
        this.count = count;
    }

    View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        return imageView;
    }

    void onBind(View view, int position, Advert advert) {
        final ImageView imageView = (ImageView) view;
        imageView.setContentDescription("广告 " + (position + 1) + "/" + count);
        final String path = advert == null ? null : advert.getFilePath();
        imageView.setTag(path);
        imageView.setImageDrawable(null);
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        LOADER.execute(() -> {
            final Bitmap bitmap = load(path);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    // The view may have been bound to another advert meanwhile.
                    if (path.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String path) {
        HttpURLConnection connection = null;
        try {
            String url = path;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                String base = AppConfig.getBaseUrl();
                url = base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
