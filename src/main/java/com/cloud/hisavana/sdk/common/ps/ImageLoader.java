package com.cloud.hisavana.sdk.common.ps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;

/**
 * Loads the pictures of the store pop-up: downloads one image on a worker thread (HttpClient) and
 * shows it on the main thread.
 */
public class ImageLoader {

    /**
     * A landscape image (wider than high) goes into imageViewHori when there is one and the other
     * view is hidden; any other image goes into imageView and imageViewHori (may be null) is hidden.
     * The URL is kept as the views' tag, so a recycled view shows only the image it was bound to last.
     */
    public static void loadImage(final String url, final ImageView imageView, final ImageView imageViewHori) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        imageView.setTag(url);
        if (imageViewHori != null) {
            imageViewHori.setTag(url);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        HttpClient.get().url(url).build().execute(new StringCallback(true) {
            @Override
            public void onSuccess(int statusCode, byte[] body) {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean hori = imageViewHori != null && bitmap.getWidth() > bitmap.getHeight();
                        ImageView target = hori ? imageViewHori : imageView;
                        ImageView other = hori ? imageView : imageViewHori;
                        if (!url.equals(target.getTag())) {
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

            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                AdLogUtil.Log().d("ssp", "ImageLoader --> load error " + statusCode + " for " + url + ": " + message);
            }
        });
    }
}
