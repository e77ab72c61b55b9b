package com.cloud.hisavana.sdk.data.bean.response;

import java.util.List;

/**
 * The ad server's answer to an ad request. A code of 0 means success; any other code is an error
 * that the loaders pass on with the message.
 */
public class AdResponseBody {

    private Integer code;
    private String message;
    /**
     * The server's time when it answered, in milliseconds.
     */
    private long ts;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTs() {
        return ts;
    }

    public DataDTO getData() {
        return data;
    }

    /**
     * The placement's answer; the response-level values are copied onto each ad when it is
     * received.
     */
    public static class DataDTO {
        private String codeSeatId;
        private int codeSeatType;
        /**
         * How long the ads stay valid after they are received, in milliseconds.
         */
        private long cacheTime;
        private String abTest;
        private String extInfo;
        private List<String> scales;
        private List<AdsDTO> ads;

        public String getCodeSeatId() {
            return codeSeatId;
        }

        public int getCodeSeatType() {
            return codeSeatType;
        }

        public long getCacheTime() {
            return cacheTime;
        }

        public String getAbTest() {
            return abTest;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public List<String> getScales() {
            return scales;
        }

        public List<AdsDTO> getAds() {
            return ads;
        }
    }
}
