package com.cloud.hisavana.sdk.offline;

import android.text.TextUtils;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;

/**
 * One link of the offline material chain: caches its ad's main image and click page in the HTTP
 * client's disk cache (where OffLineManager.getCacheFilePath looks), then runs the next link. The
 * head's callback hears onComplete, on the main thread, once the last link is done.
 */
public class OffLineDownloadTask {
    private final AdsDTO adsDTO;
    private OffLineDownloadTask next;
    private DownloadCallback downloadCallback;

    public interface DownloadCallback {
        void onComplete();
    }

    public OffLineDownloadTask(AdsDTO adsDTO) {
        this.adsDTO = adsDTO;
    }

    public void setNext(OffLineDownloadTask next) {
        this.next = next;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Starts the chain at once; each download runs on a pool thread.
     */
    public void runInForeground(OffLineDownloadTask head) {
        head.run(head.downloadCallback, true);
    }

    /**
     * Runs the whole chain on one pool thread, one download after another.
     */
    public void runInBackground(final OffLineDownloadTask head) {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                head.run(head.downloadCallback, false);
            }
        });
    }

    private void run(final DownloadCallback callback, final boolean async) {
        String imageUrl = null;
        if (adsDTO.getNativeObject() != null && adsDTO.getNativeObject().getMainImages() != null
                && !adsDTO.getNativeObject().getMainImages().isEmpty()) {
            imageUrl = adsDTO.getNativeObject().getMainImages().get(0).getUrl();
        }
        final String clickUrl = adsDTO.getClickUrl();
        download(imageUrl, async, new Runnable() {
            @Override
            public void run() {
                download(clickUrl, async, new Runnable() {
                    @Override
                    public void run() {
                        if (next != null) {
                            next.run(callback, async);
                        } else if (callback != null) {
                            Preconditions.runOnMainThread(new Preconditions.Callback() {
                                @Override
                                public void onRun() {
                                    callback.onComplete();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches one URL into the disk cache (a cached one is answered from it); a failure only
     * leaves the ad unavailable, and the chain goes on either way.
     */
    private static void download(final String url, boolean async, final Runnable then) {
        if (TextUtils.isEmpty(url)) {
            then.run();
            return;
        }
        HttpClient.image(CoreUtil.getContext())
                .useOffLineCache(true)
                .cache(true)
                .url(url)
                .build()
                .execute(new StringCallback(async) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        then.run();
                    }

                    @Override
                    public void onFailure(int statusCode, String message, Throwable throwable) {
                        AdLogUtil.Log().d("offline", "material download failed, url = " + url + ", " + message);
                        then.run();
                    }
                });
    }
}
