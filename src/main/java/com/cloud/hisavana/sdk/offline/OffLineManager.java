/*
 * Manages offline ads. It fetches an offline ad configuration from a server at most once per
 * interval, stores it as JSON in the app's files directory, downloads each ad's materials, and
 * later serves cached ads by type while counting how often each one was shown. requestOffLineAd
 * takes one of two routes: it loads materials from the stored file when the interval has not
 * passed, or it fetches, prepares and persists new data before loadMaterials chains
 * OffLineDownloadTask downloads. The offLineData field is the shared in-memory copy that
 * getOffLineAd, updateShowCount and the counters read and rewrite, and it is filled lazily from
 * disk. The requesting flag blocks overlapping requests until a path ends, and the listener's
 * complete is called when a request path finishes.
 */
package com.cloud.hisavana.sdk.offline;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.DeviceUtil;
import com.cloud.hisavana.sdk.common.util.ImageDownloadHelper;
import com.transsion.core.utils.NetUtil;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.control.AdxPreferencesHelper;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.ImageURL;
import com.transsion.http.RequestCall;
import com.transsion.http.cache.IDiskCache;
import com.transsion.http.impl.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OffLineManager {

    /**
     * Holder class defers creating the instance until getInstance first touches it, relying on
     * class initialization to create it once.
     */
    private static class SingletonHolder {
        private static OffLineManager INSTANCE = new OffLineManager();
    }

    public static OffLineManager getInstance() {
        return OffLineManager.SingletonHolder.INSTANCE;
    }

    /**
     * Notified when a request path finishes, whether it ended with fresh data, stored data,
     * nothing to load or an error.
     */
    @Keep
    private OffLineLoadListener listener;
    /**
     * Generated for each request that passes the network and in-flight checks, then stamped into
     * each prepared ad's impression bean and the tracking events of that request.
     */
    private String requestId;
    /**
     * Set before any work starts and cleared on the ending branches, so a second call returns
     * early while one is running.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * In-memory copy of the offline ads; null until read from off_line_ad.json or replaced by a
     * server response.
     */
    private OffLineData offLineData;
    /**
     * -1 means not yet counted; refreshAdCounts sets all three counts at once from the ads that
     * pass checkAdAvailable.
     */
    private int splashCount = -1;
    private int nativeCount = -1;
    private int interstitialCount = -1;

    /**
     * Held in milliseconds; 0 means not yet loaded, so isRequestDue reads the stored value
     * (default 60000) on demand.
     */
    private long requestInterval; // 请求的间隔时间
    private long lastRequestTime; // 最后一次请求时间

    /**
     * Maximum number of times one ad may be shown; getOffLineAd reloads it from preferences while
     * negative, and checkAdAvailable reloads it while zero or below.
     */
    private int showCountLimit = -1;
    public interface OffLineLoadListener {
        void complete();
    }

    /**
     * Returns this so the call can be chained onto getInstance().
     */
    public OffLineManager setListener(OffLineLoadListener offLineLoadListener) {
        this.listener = offLineLoadListener;
        return this;
    }


    /**
     * 获取离线广告所有数量
     */
    public int getOfflineAdCounts(int adType) {
        int count = 0;
        // Type codes are 1 native, 3 interstitial, 4 splash. A negative count triggers a refresh,
        // Math.max turns any remaining negative into 0, and unknown types give 0.
        switch (adType) {
            //信息流
            case 1:
                if (nativeCount < 0) {
                    refreshAdCounts();
                }
                count = Math.max(nativeCount, 0);
                break;
            //插屏
            case 3:
                if (interstitialCount < 0) {
                    refreshAdCounts();
                }
                count = Math.max(interstitialCount, 0);
                break;
            //闪屏
            case 4:
                if (splashCount < 0) {
                    refreshAdCounts();
                }
                count = Math.max(splashCount, 0);
                break;
            default:
                count = 0;
        }
        return count;
    }

    /**
     * 是否达到了请求间隔时长
     */
    private boolean isRequestDue() {
        // A stored interval of 0 is reread on each call, because 0 is also the not-loaded marker.
        if (requestInterval == 0) {
            requestInterval = AdxPreferencesHelper.getInstance().getLong("off_line_request_time_interval", 60 * 1000L);
        }

        // With nothing stored, lastRequestTime stays 0, so the difference below is the whole clock
        // value and the request is due.
        if (lastRequestTime == 0) {
            lastRequestTime = AdxPreferencesHelper.getInstance().getLong("get_off_line_ad_time", 0L);
        }

        AdLogUtil.Log().d("offline", "当前间隔时间==" + requestInterval);
        AdLogUtil.Log().d("offline", "请求的间隔时间==" + (System.currentTimeMillis() - lastRequestTime));
        // Example: with an interval of 60000 and the last request at 1,000,000 ms, the gap at
        // 1,050,000 ms is 50000 and the request is not due; at 1,060,000 ms it is due.
        if (System.currentTimeMillis() - lastRequestTime >= requestInterval) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 写入离线广告json文件到文件目录
     */
    private void saveOffLineJson(String json) {
        // Empty JSON is ignored, so an existing file is never replaced with nothing.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        AdLogUtil.Log().d("offline", "要写入的广告数据 ===="+ (SspAd.isDebug() ? json : ""));

        // Runs on the pool, so the file may still hold the previous data right after this method
        // returns.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

                // The timestamp-named temp file takes the full write first. The old file is
                // deleted and the temp file renamed only after the write is flushed and closed, so
                // a failed write leaves the old file in place.
                String tempName = System.currentTimeMillis() + ".json";
                File tempFile;
                File file;
                File path = new File(CoreUtil.getContext().getFilesDir() + "/offlineAd");
                tempFile = new File(path, tempName);
                file = new File(path, "off_line_ad.json");

                if (!path.exists()) {
                    path.mkdir();
                }

                BufferedWriter bw = null;
                try {
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    FileWriter fileWriter = new FileWriter(tempFile);
                    bw = new BufferedWriter(fileWriter);
                    bw.write(json);
                    bw.flush();
                    bw.close();
                    if (file.exists()) {
                        file.delete();
                    }
                    // After a successful rename the temp name no longer exists, so the delete only
                    // matters when the rename fails.
                    tempFile.renameTo(file);
                    tempFile.delete();
                    AdLogUtil.Log().d("offline", "offline ad write json ===="+ (SspAd.isDebug() ? json : ""));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing an already closed BufferedWriter has no effect; this close covers
                    // the path where write throws.
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 读取离线本地广告数据
     */
    private OffLineData readOffLineJson() {

        // Same path that saveOffLineJson writes; a missing file means there is no offline data.
        File file = new File(CoreUtil.getContext().getFilesDir() + "/offlineAd", "off_line_ad.json");
        if (!file.exists()) {
            return null;
        }
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            char[] bt = new char[1024];
            int len = 0;
            StringBuffer sb = new StringBuffer();
            // Reads 1024 characters at a time until end of file; an empty file yields null instead
            // of being parsed.
            while ((len = fileReader.read(bt)) != -1) {
                sb.append(bt, 0, len);
            }
            if (sb.length() == 0) {
                return null;
            }
            AdLogUtil.Log().d("offline", "offline ad read json ===="+ (SspAd.isDebug() ? sb.toString() : ""));
            OffLineData offLineData = GsonUtil.fromJson(sb.toString(), OffLineData.class);
            fileReader.close();
            return offLineData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 发起离线广告请求
     */
    public void requestOffLineAd(boolean isRunForeground, int requestType) {

        // Without network, or while a request is running, nothing happens and the listener is not
        // called.
        if (!NetUtil.checkNetworkState() || requesting.get()) {
            AdLogUtil.Log().d("offline", "无网络或正在请求当中");
            return;
        }
        long requestTs = System.currentTimeMillis();
        requestId = DeviceUtil.getUUID();

        AdLogUtil.Log().d("offline", "offline ad request ---requestOffLineAd()");
        // Set before the interval check so the local-load branch is also covered; loadMaterials
        // clears it.
        requesting.set(true);

        //未达到请求间隔时间时，直接加载本地离线数据中的物料
        if (!isRequestDue()) {
            // Only disk is consulted when no data is held; if both are empty, loadMaterials ends
            // the request at once.
            if (offLineData == null) {
                offLineData = readOffLineJson(); // 读取本地离线广告
            }
            loadMaterials(isRunForeground);
            AdLogUtil.Log().d("offline", "请求间隔时间未达到直接去请求素材");
            return;
        }

        //产品SSP日志：离线请求
        AthenaTracker.trackOffLineSspRequest(requestTs, requestType, requestId);
        AdLogUtil.Log().d("offline", "请求间隔时间已经达到，请求云控数据");

        // Fetches the offline configuration. Both callbacks hand their work to
        // Preconditions.runOnMainThread, so the state changes below happen inside that callback.
        HttpClient.get()
                .log(SspAd.isDebug())
                .sslSocketFactory(null)
                .connectTimeout(15000)
                .readTimeout(15000)
                .addHeader("x-tr-signature", "h5")
                .url(AdxServerConfig.getOfflineUrl("https://static.example/ad.json"))
                .addHeader("Accept-Timezone", "UTC")
                .build()
                .execute(new StringCallback(true) {
                    @Override
                    public void onFailure(int statusCode, String message, final Throwable throwable) {
                        Preconditions.runOnMainThread(new Preconditions.Callback() {
                            @Override
                            public void onRun() {
                                //产品SSP日志：离线请求失败
                                AthenaTracker.trackOffLineSspReturn(requestTs, requestType, requestId, null, statusCode+"", message);
                                AdLogUtil.Log().d("offline", "offline ad request ---onFailure == throwable:" + throwable.getMessage());
                                if (null != listener) {
                                    listener.complete();
                                }
                                // Clearing the flag allows the next call to retry; lastRequestTime
                                // is left unchanged, so a failure does not start a new interval.
                                requesting.set(false);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, final String response) {
                        Preconditions.runOnMainThread(new Preconditions.Callback() {
                            @Override
                            public void onRun() {
                                AdLogUtil.Log().d("offline", "offline ad request ---onSuccess ==" + response);
                                // An empty body ends the request without touching the stored time,
                                // the enable flag or the file.
                                if (TextUtils.isEmpty(response)) {
                                    requesting.set(false);
                                    if (null != listener) {
                                        listener.complete();
                                    }

                                    //上报日志
                                    AthenaTracker.trackOffLineSspReturn(requestTs, requestType, requestId, null, null, null);
                                    return;
                                }
                                try {
                                    OffLineResponseBody responseBody = GsonUtil.fromJson(response, OffLineResponseBody.class);
                                    // The time is stored before the enable check, so even a
                                    // disabled response delays the next server request by the
                                    // interval.
                                    lastRequestTime = System.currentTimeMillis();
                                    AdxPreferencesHelper.getInstance().putLong("get_off_line_ad_time", lastRequestTime);
                                    // A response without data counts as disabled and keeps the
                                    // old limit and interval.
                                    AdxPreferencesHelper.getInstance().putBoolean("off_line_enable", null != responseBody.getData() && responseBody.getData().getEnable());
                                    if (null != responseBody.getData()) {
                                        showCountLimit = responseBody.getData().getShowCountLimit();
                                        AdxPreferencesHelper.getInstance().putInt("off_line_show_count_limit", showCountLimit);
                                        // The server interval is in minutes; for example, 30
                                        // becomes 30 * 60 * 1000 = 1,800,000 ms.
                                        requestInterval = responseBody.getData().getRequestInterval() * 60 * 1000;
                                        //保存最新请求的间隔时间
                                        AdxPreferencesHelper.getInstance().putLong("off_line_request_time_interval", requestInterval);
                                    }

                                    // When disabled, offLineData and the stored file keep the
                                    // previous ads, but getOffLineAd refuses to serve them because
                                    // off_line_enable is now false.
                                    if (responseBody.getData() == null || !responseBody.getData().getEnable()) {
                                        requesting.set(false);
                                        if (null != listener) {
                                            listener.complete();
                                        }

                                        AthenaTracker.trackOffLineSspReturn(requestTs, requestType, requestId, null, TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorCode() + "", TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorMessage());
                                        return;
                                    }

                                    // Replaces the in-memory data entirely; the counts stay as
                                    // they were until the downloads complete in loadMaterials.
                                    offLineData = responseBody.getData(); // 更新新的离线广告资源
                                    AdLogUtil.Log().d("offline", "当前的线程 --- " + Thread.currentThread().getName());
                                    // Tracking runs before prepareAds, so the reported ids include
                                    // ads that will be dropped for lacking a main image.
                                    trackAdIds(requestTs, requestType); // 上报广告

                                    persistAndLoad(isRunForeground, requestTs, requestType); // 广告预处理与物料加载

                                } catch (Exception e) {
                                    AdLogUtil.Log().d("offline", e.getMessage());
                                    requesting.set(false);
                                    if (null != listener) {
                                        listener.complete();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 上报日志
     */
    private void trackAdIds(long requestTs, int requestType) {
        // Collects ids from all three lists, skipping null entries; an empty result is reported as
        // the empty-ad error code instead of an id list.
        if (offLineData == null) {
            return;
        }
        List<AdsDTO> adsDTOs = new ArrayList<>();
        if (offLineData.getSplash() != null) {
            adsDTOs.addAll(offLineData.getSplash());
        }

        if (offLineData.getNativeAd() != null) {
            adsDTOs.addAll(offLineData.getNativeAd());
        }

        if (offLineData.getInterstitial() != null) {
            adsDTOs.addAll(offLineData.getInterstitial());
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (AdsDTO adsDTO : adsDTOs) {
            if (null != adsDTO) {
                ids.add(adsDTO.getId());
            }

        }
        if (ids.isEmpty()) {
            AthenaTracker.trackOffLineSspReturn(requestTs, requestType, requestId, null, TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorCode() + "", TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorMessage());
        } else {
            AthenaTracker.trackOffLineSspReturn(requestTs, requestType, requestId, ids, null, null);
        }
    }

    /**
     * 预处理处，及加载物料
     */
    private void persistAndLoad(boolean isRunForeground, long requestTs, int requestType) {
        // Preparation changes the lists inside offLineData, so the JSON saved next holds only ads
        // with a main image and filled impression beans.
        if (offLineData == null) {
            requesting.set(false);
            if (null != listener) {
                listener.complete();
            }
            return;
        }
        //标记离线广告并移除没有主图的广告
        prepareAds(offLineData.getSplash(), requestTs, requestType);

        prepareAds(offLineData.getNativeAd(), requestTs, requestType);

        prepareAds(offLineData.getInterstitial(), requestTs, requestType);

        // Saving is asynchronous; loadMaterials reads from memory, so it does not wait for the
        // write.
        saveOffLineJson(GsonUtil.toJson(offLineData));

        loadMaterials(isRunForeground);
    }

    /**
     * 初始化离线广告数据，移除没有主图的广告
     */
    private void prepareAds(List<AdsDTO> newList, long requestTs, int requestType) {
        // Null or empty lists are left as they are.
        if (null == newList || newList.isEmpty()) {
            return;
        }

        // An iterator is used so entries can be removed from the backing list while walking it.
        Iterator<AdsDTO> newIterator = newList.iterator();
        while (newIterator.hasNext()) {
            AdsDTO adsDTO = newIterator.next();
            adsDTO.setOffLineAd(true);
            // An existing impression bean is reused and its request fields overwritten; pmid is
            // set to empty.
            AdxImpBean impBean = adsDTO.getImpBeanRequest();
            if (impBean == null) {
                impBean = new AdxImpBean();
            }
            impBean.adt = adsDTO.getCodeSeatType();
            impBean.pmid = "";
            impBean.requestId = requestId;
            impBean.requestType = requestType;
            impBean.requestTs = requestTs;
            impBean.isOffLineAd = true;
            adsDTO.setImpBeanRequest(impBean);

            //闪屏广告没有logo
            if (adsDTO.getCodeSeatType() == 4 && adsDTO.getNativeObject() != null) {
                adsDTO.getNativeObject().setLogo(null);
            }

            // Kept entries must have a native object whose first main image has a non-empty URL;
            // all others are removed from offLineData's list.
            if (null == adsDTO || null == adsDTO.getNativeObject() || null == adsDTO.getNativeObject().getMainImages()
                    || adsDTO.getNativeObject().getMainImages().isEmpty()
                    || TextUtils.isEmpty(adsDTO.getNativeObject().getMainImages().get(0).getUrl())) {
                newIterator.remove();
            }
        }
    }

    /**
     * 加载物料
     */
    private void loadMaterials(boolean isRunForeground) {
        // With no data in memory the request ends here with the flag cleared and the listener
        // notified.
        if (offLineData == null) {
            requesting.set(false);
            if (null != listener) {
                listener.complete();
            }
            return;
        }
        AdLogUtil.Log().d("offline", "loadMaterial 开始请求物料");
        // Downloads follow the order of this combined list: splash, then native, then
        // interstitial.
        List<AdsDTO> adsDTOs = new ArrayList<>();
        if (offLineData.getSplash() != null) {
            adsDTOs.addAll(offLineData.getSplash());
        }

        if (offLineData.getNativeAd() != null) {
            adsDTOs.addAll(offLineData.getNativeAd());
        }

        if (offLineData.getInterstitial() != null) {
            adsDTOs.addAll(offLineData.getInterstitial());
        }

        if (adsDTOs.isEmpty()) {
            requesting.set(false);
            if (null != listener) {
                listener.complete();
            }
            return;
        }
        AdLogUtil.Log().d("offline", "下载的物料size == " + adsDTOs.size());

        OffLineDownloadTask temp = null;
        OffLineDownloadTask head = null;
        // Builds a singly linked chain in which head is the first task and each later task is
        // attached to the previous one with setNext.
        for (AdsDTO impl : adsDTOs) {
            impl.setOffLineAd(true);
            OffLineDownloadTask next = new OffLineDownloadTask(impl);
            if (temp == null) {
                head = next;
            } else {
                temp.setNext(next);
            }
            temp = next;
        }
        if (head == null) {
            requesting.set(false);
            if (listener != null) {
                listener.complete();
            }
            return;
        }
        // Only the head is started; running the rest of the chain and calling onComplete is left
        // to OffLineDownloadTask.
        adSrcLoad(head, isRunForeground, new OffLineDownloadTask.DownloadCallback() {
            @Override
            public void onComplete() {
                //当下载完所有资源后，及时更新本地manager内缓存的可用广告数量,方便后期使用
                refreshAdCounts();
                AdLogUtil.Log().d("offline", "全部资源下载完成");

                // The AdChoices image of the first ad is fetched only if it is missing from the
                // cache, and logos are fetched only for native (1) and interstitial (3) ads,
                // matching prepareAds clearing splash logos.
                if (!adsDTOs.isEmpty() && TextUtils.isEmpty(getCacheFilePath(adsDTOs.get(0).getAdChoiceImageUrl()))) {
                    ImageDownloadHelper.downloadImage(adsDTOs.get(0).getAdChoiceImageUrl(), 3, adsDTOs.get(0), 3, null);
                }

                for (AdsDTO adsDTO : adsDTOs) {
                    if ((adsDTO.getCodeSeatType() == 3 || adsDTO.getCodeSeatType() == 1) && TextUtils.isEmpty(getCacheFilePath(adsDTO.getLogoUrl()))) {
                        ImageDownloadHelper.downloadImage(adsDTO.getLogoUrl(), 3, adsDTO, 1, null);
                    }
                }

                // The flag is cleared and the listener notified after the extra image downloads
                // above have been started.
                requesting.set(false);
                if (listener != null) {
                    listener.complete();
                }
            }
        });
    }

    /**
     * 按前后台状态下载广告素材
     */
    public void adSrcLoad(@NonNull OffLineDownloadTask downLoadOffLineAd, boolean isRunForeground, OffLineDownloadTask.DownloadCallback loadListener) {
        // The callback is attached to the head task, which is also passed as the task to run.
        downLoadOffLineAd.setDownloadCallback(loadListener);
        if (isRunForeground) {
            //前台执行下载
            downLoadOffLineAd.runInForeground(downLoadOffLineAd);
        } else {
            //后台执行
            downLoadOffLineAd.runInBackground(downLoadOffLineAd);
        }
    }


    /**
     * 获取离线广告
     */
    public void getOffLineAd(int type, OffLineAdCallback listener) {
        // A disabled or never-set switch yields onNoAd before any disk access.
        if (!AdxPreferencesHelper.getInstance().getBoolean("off_line_enable", false)) {
            if (listener != null) {
                listener.onNoAd();
            }

            return;
        }
        AdLogUtil.Log().d("offline", "当前离线广告功能为true");
        if (offLineData == null) {
            offLineData = readOffLineJson(); // 读取本地离线广告
        }
        if (null == offLineData) {
            AdLogUtil.Log().d("offline", "本地的离线广告为空");
            if (listener != null) {
                listener.onNoAd();
            }

            return;
        }
        List<AdsDTO> adsDTOs;

        // Type codes match getOfflineAdCounts; an unknown type gets an empty list and so onNoAd.
        switch (type) {
            //信息流
            case 1:
                adsDTOs = offLineData.getNativeAd();
                break;
            //插屏
            case 3:
                adsDTOs = offLineData.getInterstitial();
                break;
            //闪屏
            case 4:
                adsDTOs = offLineData.getSplash();
                break;
            default:
                adsDTOs = new ArrayList<>();
        }
        if (null == adsDTOs || adsDTOs.isEmpty()) {
            if (listener != null) {
                listener.onNoAd();
            }

            return;
        }
        AdLogUtil.Log().d("offline", "离线广告数据："+(SspAd.isDebug() ? adsDTOs : ""));

        // Loaded from preferences while still at its initial -1; checkAdAvailable reloads it again
        // if it is zero.
        if (showCountLimit < 0) {
            showCountLimit = AdxPreferencesHelper.getInstance().getInt("off_line_show_count_limit");
        }

        int count = adsDTOs.size();

        AdsDTO resultAd = null;
        // The first ad in list order that passes checkAdAvailable wins; updateShowCount moves
        // shown ads to the end so later calls pick others.
        for (int i = 0; i < count; i++) {
            // 取第一个可用的本地广告
            if (checkAdAvailable(adsDTOs.get(i))) {
                resultAd = adsDTOs.get(i);
                break;
            }
        }

        if (resultAd == null) {
            if (listener != null) {
                listener.onNoAd();
            }

            return;
        }

        if (listener != null) {
            // The caller receives a JSON round-trip copy, so changes to it do not reach
            // offLineData; when no listener is set, the chosen ad is dropped.
            AdsDTO newResult = GsonUtil.fromJson(GsonUtil.toJson(resultAd), AdsDTO.class);
            listener.onAdReady(newResult);
            AdLogUtil.Log().d("offline", "离线广告数据："+(SspAd.isDebug() ? resultAd : ""));
        }
    }


    /**
     * 更新本地广告数据显示次数
     */
    public void updateShowCount(AdsDTO adsDTO) {
        // Does nothing until offline data is in memory.
        if (adsDTO == null || offLineData == null) {
            return;
        }

        List<AdsDTO> adsDTOList;
        switch (adsDTO.getCodeSeatType()) {

            //信息流
            case 1:
                adsDTOList = offLineData.getNativeAd();
                break;
            //插屏
            case 3:
                adsDTOList = offLineData.getInterstitial();
                break;
            //闪屏
            case 4:
                adsDTOList = offLineData.getSplash();
                break;
            default:
                adsDTOList = new ArrayList<>();
                break;
        }

        if (adsDTOList == null || adsDTOList.isEmpty()) {
            return;
        }

        //当前被调用的adsDTO对象需与加载的内容是同一个
        if (!adsDTOList.contains(adsDTO)) {
            return;
        }

        // contains and remove rely on AdsDTO.equals, so an object equal to a stored entry is
        // accepted even if it is not the same instance.
        int showOffLineCount = adsDTO.getShowOffLineCount();
        adsDTO.setShowOffLineCount(showOffLineCount + 1);

        // Moving the shown ad to the end of its list rotates delivery, because getOffLineAd serves
        // the first available ad in list order. The counted copy replaces the stored one before the
        // counts are refreshed.
        adsDTOList.remove(adsDTO);
        adsDTOList.add(adsDTO);
        // Example: the native list [A, B, C] with A shown becomes [B, C, A], and A's count of 1 is
        // checked against showCountLimit during the refresh.
        refreshAdCounts();

        // Persisted asynchronously, so the counts survive a restart when offLineData is later read
        // from disk.
        saveOffLineJson(GsonUtil.toJson(offLineData));
    }

    /**
     * 判断资源是否已被下载
     */
    public String getCacheFilePath(String url) {
        // An empty URL means not cached.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        //生成图片请求
        RequestCall requestImgCall = HttpClient.image(CoreUtil.getContext())
                .useOffLineCache(true) //开启离线缓存
                .cache(true) //开启缓存
                .url(url)
                .build();

        // The request is built only to reach the HTTP client's disk cache; nothing is executed,
        // and the file is looked up by the image URL key.
        IDiskCache iDiskCacheImg = requestImgCall.getDiskCache();
        ImageURL imageURL = new ImageURL(url);
        File file = iDiskCacheImg.get(imageURL);
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 广告可用数量刷新
     */
    private void refreshAdCounts() {
        // Falls back to the stored file; with no data at all, every count becomes 0 instead of -1,
        // so getOfflineAdCounts stops rereading.
        if (offLineData == null) {
            offLineData = readOffLineJson();
        }

        if (offLineData == null) {
            nativeCount = 0;
            splashCount = 0;
            interstitialCount = 0;
        } else {
            List<AdsDTO> interstitial = offLineData.getInterstitial();
            List<AdsDTO> splash = offLineData.getSplash();
            List<AdsDTO> nativeAd = offLineData.getNativeAd();
            interstitialCount = countAvailable(interstitial);
            splashCount = countAvailable(splash);
            nativeCount = countAvailable(nativeAd);
        }
    }

    /**
     * 离线广告可用数量
     */
    private int countAvailable(List<AdsDTO> adsDTOList) {
        // Each ad checked costs up to two disk-cache lookups.
        if (adsDTOList == null || adsDTOList.size() == 0) {
            return 0;
        }
        int listCount = 0;
        for (AdsDTO adsDTO : adsDTOList) {
            if (checkAdAvailable(adsDTO)) {
                listCount += 1;
            }
        }
        return listCount;
    }

    /**
     * 检查广告是否可用
     */
    public boolean checkAdAvailable(AdsDTO adsDTO) {
        if (adsDTO == null) {
            return false;
        }
        // Without a main image, imgUrl stays empty and getCacheFilePath returns empty, so the ad
        // is unavailable.
        String imgUrl = "";
        if (adsDTO.getNativeObject() != null && adsDTO.getNativeObject().getMainImages() != null
                && !adsDTO.getNativeObject().getMainImages().isEmpty()) {
            imgUrl = adsDTO.getNativeObject().getMainImages().get(0).getUrl();
        }
        String clickUrl = adsDTO.getClickUrl();

        String imgFilePath = getCacheFilePath(imgUrl);
        if (TextUtils.isEmpty(imgFilePath)) {
            return false;
        }
        String h5FilePath = getCacheFilePath(clickUrl);
        // A non-empty store deeplink makes a cached click page unnecessary; otherwise the click
        // URL must be in the cache.
        if ((adsDTO.getStoreDeeplink() != null && !adsDTO.getStoreDeeplink().isEmpty()) || !TextUtils.isEmpty(h5FilePath)) {
            if (showCountLimit <= 0) {
                showCountLimit = AdxPreferencesHelper.getInstance().getInt("off_line_show_count_limit");
            }
            // Example: a limit of 3 allows counts 0, 1 and 2; after the third show the count is 3
            // and the ad no longer counts as available.
            if (adsDTO.getShowOffLineCount() < showCountLimit) {
                return true;
            }
        }
        return false;
    }

    /**
     * When a callback is given, each getOffLineAd call invokes exactly one of these two methods
     * once.
     */
    public interface OffLineAdCallback {
        /**
         * 成功时返回离线广告
         */
        void onAdReady(AdsDTO adsDTO);

        /**
         * 当无可用广告可用时，回调无可用广告
         */
        void onNoAd();
    }

}
