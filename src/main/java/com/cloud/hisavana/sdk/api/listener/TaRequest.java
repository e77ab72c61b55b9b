/*
 * Holds the ad listener and schedule time for a data request. Values are set on the nested
 * TaRequestBuild, whose setters return the builder so calls can be chained, and build() copies
 * both values into a new TaRequest.
 */
package com.cloud.hisavana.sdk.api.listener;

/**
 * Sdk data request
 */
public class TaRequest {
    private AdListener listener = null;
    /**
     * Schedule time, 60000 unless set on the builder
     */
    private int scheduleTime = 0;

    /**
     * Copies both values once, so changing the builder after build() does not change this request.
     */
    public TaRequest(TaRequestBuild TAdRequestBuild) {
        this.listener = TAdRequestBuild.listener;
        this.scheduleTime = TAdRequestBuild.scheduleTime;
    }

    public AdListener getListener() {
        return listener;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public static class TaRequestBuild {
        private AdListener listener = null;
        /**
         * Defaults to 60000 (1000 * 60) when setScheduleTime is never called; any int, including
         * zero or negative, is kept as given.
         */
        private int scheduleTime = 1000 * 60;

        public TaRequestBuild setListener(AdListener mListener) {
            this.listener = mListener;
            return this;
        }

        public TaRequestBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        /**
         * Create TaRequest
         */
        public TaRequest build() {
            return new TaRequest(this);
        }

        @Override
        public String toString() {
            return "TAdRequestBuild{" +
                    "mListener=" + listener +
                    ", scheduleTime=" + scheduleTime +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TaRequest{" +
                "mListener=" + listener +
                ", scheduleTime=" + scheduleTime +
                '}';
    }
}
