/*
 * A FrameLayout that shows an ad's media in a rounded image view and can replace its content with
 * an error message when a video fails. init(mime) creates the image child and adds it, so it must
 * run before setMediaView, which uses that child without a null check, and before setRadius, which
 * does nothing until the child exists. The mime type set there is shared with the JavaScript
 * startPlay callback: for type 3 it records that playback began, and load errors reported after
 * that no longer trigger the error view. When an error does arrive first, the web view is
 * destroyed, the frame keeps its current height, and a centered icon with text takes its place.
 */
package com.cloud.hisavana.sdk.api.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.widget.TadmWebView;
import com.cloud.hisavana.sdk.common.widget.TranCircleImageView;

public class MediaView extends FrameLayout {
    private TranCircleImageView circleImage = null;
    private TadmWebView webView = null;
    /**
     * Set by init; 2 makes the image wrap its height, and 3 is the only value for which startPlay
     * marks playback as started.
     */
    private int mimeType;
    /**
     * Once true, onVideoError ignores further load errors, so a video that already played keeps
     * its content.
     */
    private boolean playStarted;
    /**
     * Holds the result of AdImage.attachView from the last non-null setMediaView call and is read
     * back through isAttached.
     */
    private boolean attached;

    public MediaView(@NonNull Context context) {
        this(context, null);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Safe to call again: the existing image view is reused and is not added twice.
     */
    public void init(int mime) {
        this.mimeType = mime;
        setupImageView();
    }

    private void setupImageView() {
        if (circleImage == null) {
            circleImage = new TranCircleImageView(getContext());
        }
        // A child already in the frame is not re-added; after destroy() removed it, a later init
        // adds the same instance back.
        if (indexOfChild(circleImage) < 0) {
            addView(circleImage, createCenterParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Only the height becomes WRAP_CONTENT for type 2; the width stays MATCH_PARENT.
        if (mimeType == 2) {
            if (circleImage.getLayoutParams() != null) {
                circleImage.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
        }
    }

    public boolean isAttached(){
        return attached;
    }

    /**
     * A null bean returns at once and leaves attached and the scale type unchanged.
     */
    public void setMediaView(AdImage mediaBean, ImageView.ScaleType scaleType) {
        if (mediaBean == null) {
            return;
        }
        attached = mediaBean.attachView(circleImage);
        circleImage.setScaleType(scaleType);
    }

    /**
     * Marks playback as started when a video (mime type 3) reports it from JavaScript
     */
    private class VideoLoadInterface {
        MediaView mediaView;

        @JavascriptInterface
        public void startPlay() {
            // Calls for any other mime type are ignored.
            if (mediaView.mimeType == 3) {
                mediaView.playStarted = true;
            }
        }
    }

    private class VideoWebViewClient extends WebViewClient {
        MediaView mediaView;

        /**
         * Both error overloads send the failing view to onVideoError; this one takes an error code
         * and URL, the other a request object and is marked as needing API 23 (M).
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mediaView.onVideoError(view);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mediaView.onVideoError(view);
        }
    }

    /**
     * Works only before playback has started. Example: a frame laid out at 300 px with
     * WRAP_CONTENT gets height 300, so removing its children does not collapse it before the error
     * view appears.
     */
    private void onVideoError(WebView view) {
        if (view != null && !playStarted) {
            view.destroy();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Without layout params the web view is still destroyed, but the children stay and no
            // error view is shown.
            if (layoutParams != null) {
                layoutParams.height = MediaView.this.getHeight();
                removeAllViews();
                setLayoutParams(layoutParams);
                showErrorView();
            }
        }
    }

    private void showErrorView() {
        // This centered params object is used both on the vertical container and when adding it to
        // the frame; the icon and text each get their own centered params.
        FrameLayout.LayoutParams framParams = createCenterParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(framParams);
        ImageView errorIcon = new ImageView(getContext());
        errorIcon.setBackgroundResource(R.drawable.ad_error);
        TextView errorText = new TextView(getContext());
        errorText.setText(R.string.ad_video_error);
        errorText.setTextColor(Color.WHITE);
        linearLayout.addView(errorIcon, createCenterParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(errorText, createCenterParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        MediaView.this.addView(linearLayout, framParams);
    }

    /**
     * Returns FrameLayout params of the given size with gravity CENTER.
     */
    private FrameLayout.LayoutParams createCenterParams(int width, int height) {
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(width, height);
        iconParams.gravity = Gravity.CENTER;
        return iconParams;
    }

    /**
     * Removes every child, including the image view; the image view object is kept, so init can
     * add it back.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        removeAllViews();
    }

    /**
     * Has no effect before init, because the image view is created there.
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        if (circleImage != null) {
            circleImage.setTopLeftRadius(topLeftRadius);
            circleImage.setTopRightRadius(topRightRadius);
            circleImage.setBottomLeftRadius(bottomLeftRadius);
            circleImage.setBottomRightRadius(bottomRightRadius);
            // All four radii at zero switch circle mode off, and any non-zero corner switches it
            // on. For example, (8, 8, 0, 0) turns it on and passes those four values to the image
            // view.
            if (topLeftRadius == 0 && topRightRadius == 0 && bottomLeftRadius == 0 && bottomRightRadius == 0) {
                circleImage.setCircle(false);
            } else {
                circleImage.setCircle(true);
            }
            // Forces a redraw so the new radii and mode take effect.
            circleImage.invalidate();
        }
    }

}
