/*
 * Turns a successful image download into a subclass callback. For serviceType 3 the raw bytes go
 * straight through. Otherwise the bytes are decoded into a BitmapDrawable, which leads to an
 * AdImage (mime 1) plus the file path on success or to error 9013 on failure. Every callback is
 * posted to the inherited handler when one is set, or else runs on the calling thread.
 * onServerRequestSuccess is final, so subclasses supply only the result callbacks and cannot
 * change the decode and dispatch order.
 */
package com.cloud.hisavana.sdk.common.http.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.transsion.core.CoreUtil;

/**
 * @desc 图片请求回调
 */
public abstract class DrawableResponseListener extends ResponseBaseListener {
    protected DrawableResponseListener() {
    }

    protected DrawableResponseListener(boolean isMainThread) {
        super(isMainThread);
    }

    /**
     * For a decoded image, responseBody is an empty array and the pixels live only in image; for
     * serviceType 3, image is null and responseBody carries the data.
     */
    public abstract void onRequestSuccess(final int httpCode, final byte[] responseBody, final AdImage image);

    public final void onServerRequestSuccess(int serviceType, final int statusCode, final byte[] data, final String filePath) {
        // 预缓存请求直接回调原始数据，不解析图片
        if (serviceType == 3) {
            if (null != handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestSuccess(statusCode, data, null);
                    }
                });
            } else {
                onRequestSuccess(statusCode, data, null);
            }
        } else {
            Bitmap bitmap;
            Drawable drawable = null;
            // mime is the only success flag: it moves from -1 to 1 only after a non-null bitmap
            // has been wrapped in a drawable.
            int mime = -1;
            try {
                // Any throwable here, including the one from null data, and bytes that decode to
                // no bitmap leave mime at -1 and end in error 9013.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (null != bitmap) {
                    drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bitmap);
                    mime = 1;
                }
            } catch (Throwable e) {
                AdLogUtil.Log().e(Log.getStackTraceString(e));
            }

            // Final copies are needed because the anonymous Runnable below can capture only final
            // or effectively final locals.
            final Drawable finalDrawable = drawable;
            final int finalMime = mime;
            if (null != handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalMime == -1) {
                            onRequestError(new TaErrorCode(9013, "parse bitmap error."));
                        } else {
                            // An empty array, not null, is passed as the body, so subclasses can
                            // read its length without a null check.
                            onRequestSuccess(statusCode, new byte[]{}, new AdImage(finalMime, finalDrawable, filePath));
                        }
                    }
                });
            } else {
                if (finalMime == -1) {
                    onRequestError(new TaErrorCode(9013, "parse bitmap error."));
                } else {
                    onRequestSuccess(statusCode, new byte[]{}, new AdImage(finalMime, finalDrawable, filePath));
                }
            }

        }
    }
}
