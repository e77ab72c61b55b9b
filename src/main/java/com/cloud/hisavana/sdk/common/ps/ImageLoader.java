package com.cloud.hisavana.sdk.common.ps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.transsion.core.pool.TranssionPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the pictures of the store pop-up: downloads one image on a worker thread and shows it on
 * the main thread.
 */
public class ImageLoader {

    private static final int TIMEOUT_IN_MILLIS = 1000 * 15;

    /**
     * A landscape image (wider than high) goes into imageViewHori when there is one and the other
     * view is hidden; any other image goes into imageView and imageViewHori is hidden. Either view
     * may be null. The URL is kept as the views' tag, so a recycled view shows only the image it
     * was bound to last.
     */
    public static void loadImage(final String url, final ImageView imageView, final ImageView imageViewHori) {
        if (TextUtils.isEmpty(url) || (imageView == null && imageViewHori == null)) {
            return;
        }
        setTag(imageView, url);
        setTag(imageViewHori, url);
        final Handler handler = new Handler(Looper.getMainLooper());
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean hori = imageViewHori != null && bitmap.getWidth() > bitmap.getHeight();
                        ImageView target = hori ? imageViewHori : imageView;
                        ImageView other = hori ? imageView : imageViewHori;
                        if (target == null || !url.equals(target.getTag())) {
                            return;
                        }
                        target.setImageBitmap(bitmap);
                        target.setVisibility(View.VISIBLE);
                        if (other != null) {
                            other.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private static void setTag(ImageView view, String url) {
        if (view != null) {
            view.setTag(url);
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_IN_MILLIS);
            connection.setReadTimeout(TIMEOUT_IN_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLogUtil.Log().d("ssp", "ImageLoader --> http " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] data = bytes.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable e) {
            AdLogUtil.Log().e("ssp", "ImageLoader --> load error - " + Log.getStackTraceString(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
