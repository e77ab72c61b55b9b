/*
 * Pauses and resumes exposure sessions as activities stop and start, then starts or ends the
 * shared Monitor heartbeat. init registers Activity lifecycle callbacks on the Application, and
 * only onActivityStarted and onActivityStopped act, both through updateMeasureState. That method
 * matches sessions to the activity by comparing each ad view's root view with the activity's decor
 * view, and sets their paused flag. It then counts every paused session and hands the all-paused
 * result to toggleMonitor. Nothing happens unless SspAd.isOptimizedMeasure() is true.
 */
package com.cloud.hisavana.sdk.common.tranmeasure;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;

import java.util.List;

/**
 * @desc 用于统一管理曝光会话生命周期
 */
public class MeasureSessionManager {

    /**
     * Each call registers a further callback object; a null Application leaves nothing registered.
     */
    public static void init(Application application) {
        if (null == application) {
            return;
        }
        AdLogUtil.Log().d("ssp_measure", "MeasureSessionManager 初始化的时候 注册 Activity生命周期回调监听");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                updateMeasureState(activity, false);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                updateMeasureState(activity, true);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private static void updateMeasureState(Activity activity, boolean isActivityStop) {
        if (!SspAd.isOptimizedMeasure()) return;
        if (null == activity || null == activity.getWindow() || null == activity.getWindow().getDecorView()) {
            return;
        }
        // 获取正在运行的会话
        List<ExposureSession> runningSessions = ExposureManager.getInstance().getSessions();
        if (null == runningSessions) return;
        // Counts paused sessions across every activity, not just this one. With three sessions,
        // two on a stopped activity and one already paused elsewhere, the count is 3 of 3 and the
        // Monitor ends; when that activity starts again the count is 1 of 3 and it restarts.
        int pauseCountSession = 0;//暂停了的
        for (ExposureSession session : runningSessions) {
            if (null == session) continue;
            View adView = session.getAdView();
            // Sessions whose ad view is null or belongs to another window keep their paused flag
            // but are still counted.
            if (null != adView && null != activity.getWindow()) {
                View rootView = adView.getRootView();
                View decorView = activity.getWindow().getDecorView();
                if (rootView == decorView) {
                    // session 正在展示在当前界面
                    session.setPaused(isActivityStop);
                    AdLogUtil.Log().d("ssp_measure", "当前界面有广告 --> 改变状态 --> " + (isActivityStop ? "stop measure" : "start measure"));
                }
            }
            // 统计暂停的会话
            if (session.isPaused()) {
                pauseCountSession++;
            }
        }
        // An empty session list also counts as all paused (0 == 0). That ends the monitor; the
        // paused sessions stay, so they resume when their activity starts again.
        toggleMonitor(pauseCountSession == runningSessions.size(), isActivityStop, activity);

    }

    /**
     * activity is non-null here because updateMeasureState returns early on a null activity; it is
     * used only for the log text.
     */
    private static void toggleMonitor(boolean isStop, boolean isActivityStop, Activity activity) {
        if (isStop) {
            // 所有的会话都暂停了 就停止心跳检测
            AdLogUtil.Log().d("ssp_measure", " activity = " + activity.getLocalClassName() + " measure: 都暂停了 那就停止心跳检测 --> Monitor.getInstance().end();  isStop = " + isActivityStop);
            Monitor.getInstance().end();
        } else {
            // 有存活的会话主动开启心跳检测
            AdLogUtil.Log().d("ssp_measure", " activity = " + activity.getLocalClassName() + " measure: 没有全部暂停 开启心跳 --> Monitor.getInstance().start();  isStop = " + isActivityStop);
            Monitor.getInstance().start();
        }
    }

}
