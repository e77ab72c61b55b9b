package com.cloud.hisavana.sdk.data.bean.response;

import java.util.List;

/**
 * The splash pool of one placement as it is stored in the key-value store (JSON).
 */
public class DiskAdBean {

    private List<AdsDTO> list;

    public List<AdsDTO> getList() {
        return list;
    }

    public void setList(List<AdsDTO> list) {
        this.list = list;
    }
}
