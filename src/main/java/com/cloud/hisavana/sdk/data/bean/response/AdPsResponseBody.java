package com.cloud.hisavana.sdk.data.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to a store pop-up (PS) request: screenshots of the ad's app and recommended apps. Its
 * data is passed to PsAdActivity as the Serializable extra "responseData".
 */
public class AdPsResponseBody implements Serializable {

    private Integer code;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO implements Serializable {
        /**
         * Image URLs of the ad's app.
         */
        private List<String> gpLinkList;
        private List<PsLinkListDTO> psLinkList;

        public List<String> getGpLinkList() {
            return gpLinkList;
        }

        public List<PsLinkListDTO> getPsLinkList() {
            return psLinkList;
        }
    }

    /**
     * One recommended app.
     */
    public static class PsLinkListDTO implements Serializable {
        private String icon;
        private String appName;
        private String star;
        private String size;
        private String dpLink;

        public String getIcon() {
            return icon;
        }

        public String getAppName() {
            return appName;
        }

        public String getStar() {
            return star;
        }

        public String getSize() {
            return size;
        }

        public String getDpLink() {
            return dpLink;
        }
    }
}
