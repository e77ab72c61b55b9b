package com.cloud.hisavana.sdk.common.tranmeasure;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one ExposureSession per ad object (the same instance, not an equal copy), from
 * getSession until removeSession or clearSessions.
 */
public class ExposureManager {

    private static final ExposureManager INSTANCE = new ExposureManager();

    private final List<ExposureSession> sessions = new ArrayList<>();

    public static ExposureManager getInstance() {
        return INSTANCE;
    }

    /**
     * The ad's session, made on first use.
     */
    public synchronized ExposureSession getSession(AdsDTO adBean) {
        for (ExposureSession session : sessions) {
            if (session.getAdBean() == adBean) {
                return session;
            }
        }
        ExposureSession session = new ExposureSession(adBean);
        sessions.add(session);
        return session;
    }

    /**
     * Stops measuring the ad; a null or unknown ad does nothing.
     */
    public synchronized void removeSession(AdsDTO adBean) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).getAdBean() == adBean) {
                sessions.remove(i);
            }
        }
    }

    /**
     * A copy, so callers may remove sessions while they walk it.
     */
    public synchronized List<ExposureSession> getSessions() {
        return new ArrayList<>(sessions);
    }

    public synchronized void clearSessions() {
        sessions.clear();
    }
}
