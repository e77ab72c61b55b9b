/*
 * Fetches the interstitial's image first (load), then opens TAdActivity (show) and maps the
 * activity's broadcasts back onto the loader's callback. The loader is the only source of the ad,
 * the callback and the requester, and each step reads them from it when it runs. show registers
 * one receiver for five prefixed actions before it starts the activity, and the receiver stays
 * registered across shows until destroy removes it. The prefix goes both into the filter and into
 * the InterstitialBean, so the activity and this controller agree on the action names.
 */
package com.cloud.hisavana.sdk.loader.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.common.bean.InterstitialBean;
import com.cloud.hisavana.sdk.common.constant.Constants;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.offline.OffLineManager;
import com.transsion.core.CoreUtil;

/**
 * Loads the interstitial's image into the disk cache and shows it in TAdActivity, whose broadcasts
 * (sent under a prefix of this controller's own) come back as the loader's callbacks.
 */
class AdShowController {

    private final PlatformAdLoader loader;
    private final String prefix;
    /**
     * Null whenever no receiver is registered; register and destroy both rely on this to avoid a
     * second registration or a second unregistration.
     */
    private BroadcastReceiver receiver;

    AdShowController(PlatformAdLoader loader) {
        this.loader = loader;
        // Ties the action names to this object, e.g. package name, a dot and this object's
        // identity hash, followed by the action constant, so a receiver does not take broadcasts
        // carrying another controller's prefix.
        this.prefix = CoreUtil.getContext().getPackageName() + "." + System.identityHashCode(this);
    }

    /**
     * Fetches the ad's image, then reports onAdLoaded (or onError) through the loader's callback.
     */
    void load() {
        final AdsDTO ad = loader.getAdBean();
        // Only the cached image decides the outcome: success reports onAdLoaded and failure passes
        // the download's error code on to onError.
        ImageDownloadHelper.downloadImage(ad.getAdImgUrl(), 3, ad, 2, new ImageDownloadHelper.ImageListener() {
            @Override
            public void onImagesCached(byte[] data) {
                // The ad is flagged before the callback runs, so code reacting to onAdLoaded
                // already sees the image as downloaded.
                ad.setImageIsDownload(true);
                loader.getCallback().onAdLoaded();
            }

            @Override
            public void onImagesFailedToCache(TaErrorCode errorCode) {
                loader.getCallback().onError(errorCode);
            }
        });
    }

    /**
     * Starts TAdActivity with the ad and listens for its broadcasts.
     */
    void show() {
        AdsDTO ad = loader.getAdBean();
        InterstitialBean bean = new InterstitialBean();
        bean.setRenderContent(ad.getAdImgUrl());
        bean.setBroadCastPrefix(prefix);
        bean.adChoiceImageUrl = ad.getAdChoiceImageUrl();
        bean.adChoiceClickUrl = ad.getAdChoiceClickUrl();
        // Registered before startActivity, so the receiver is in place before the activity can
        // send its first broadcast; repeated shows reuse the same receiver.
        register();
        Context context = CoreUtil.getContext();
        Intent intent = new Intent(context, TAdActivity.class);
        intent.putExtra("InterstitialBean", bean);
        intent.putExtra("mAdBean", ad);
        // An activity started from a context that is not an Activity needs this flag, and the
        // context here comes from CoreUtil rather than from a caller's Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void register() {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(prefix + Constants.ACTION_INTERSTITIAL_SHOW);
        filter.addAction(prefix + Constants.ACTION_INTERSTITIAL_CLICK);
        filter.addAction(prefix + Constants.ACTION_INTERSTITIAL_CLOSE);
        filter.addAction(prefix + Constants.ACTION_INTERSTITIAL_ADCHOICE_CLICK);
        filter.addAction(prefix + Constants.ACTION_INTERSTITIAL_ERROR);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every action in the filter begins with the prefix, so cutting it off leaves the
                // bare constant to compare, e.g. prefix plus the close action yields the close
                // action.
                String action = intent.getAction().substring(prefix.length());
                AdsDTO ad = loader.getAdBean();
                AdLogUtil.Log().d("ssp", "interstitial broadcast " + action);
                if (Constants.ACTION_INTERSTITIAL_SHOW.equals(action)) {
                    // Offline ads count their shows in OffLineManager before the callback hears of
                    // the show.
                    if (ad != null && ad.isOffLineAd()) {
                        OffLineManager.getInstance().updateShowCount(ad);
                    }
                    loader.getCallback().onAdShow();
                } else if (Constants.ACTION_INTERSTITIAL_CLICK.equals(action)) {
                    // The touch points come from the activity in the "pointBean" extra, and the
                    // same object goes to the requester's click handling and to the callback.
                    DownUpPointBean pointBean = (DownUpPointBean) intent.getSerializableExtra("pointBean");
                    loader.getRequester().handleClick(context, ad, pointBean);
                    loader.getCallback().onAdClicked(pointBean);
                } else if (Constants.ACTION_INTERSTITIAL_CLOSE.equals(action)) {
                    loader.getCallback().onAdClosed();
                } else if (Constants.ACTION_INTERSTITIAL_ADCHOICE_CLICK.equals(action)) {
                    loader.getCallback().onAdChoiceClick();
                } else if (Constants.ACTION_INTERSTITIAL_ERROR.equals(action)) {
                    // A missing "error_code" extra is reported as code 0.
                    loader.getCallback().onError(new TaErrorCode(intent.getIntExtra("error_code", 0),
                            intent.getStringExtra("error_msg")));
                }
            }
        };
        Context context = CoreUtil.getContext();
        // From API 33 the exported flag can be passed, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Stops listening for TAdActivity's broadcasts.
     */
    void destroy() {
        if (receiver != null) {
            // Clearing the field lets a later show register again and makes a second destroy do
            // nothing.
            CoreUtil.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
