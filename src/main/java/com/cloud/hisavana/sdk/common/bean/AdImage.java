package com.cloud.hisavana.sdk.common.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A downloaded ad image: its decoded drawable and the file it was cached in.
 */
public class AdImage {

    /**
     * 1 for a picture.
     */
    private final int mime;
    private final Drawable drawable;
    /**
     * The disk cache file the image was read from; null when it was not cached.
     */
    private final String filePath;

    public AdImage(int mime, Drawable drawable, String filePath) {
        this.mime = mime;
        this.drawable = drawable;
        this.filePath = filePath;
    }

    public int getMime() {
        return mime;
    }

    /**
     * Puts the image into the view.
     *
     * @return false when the image can no longer be drawn
     */
    public boolean attachView(ImageView view) {
        if (isAdImageRecycled()) {
            return false;
        }
        view.setImageDrawable(drawable);
        return true;
    }

    /**
     * @return true when the image is ready to be shown
     */
    public boolean isCached() {
        return !isAdImageRecycled();
    }

    /**
     * A bitmap that was recycled (the views that showed it were destroyed) or never decoded cannot
     * be drawn.
     */
    public boolean isAdImageRecycled() {
        if (drawable == null) {
            return true;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled();
        }
        return false;
    }
}
