package com.cloud.hisavana.sdk.common.adapter;

import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;

/**
 * The native loader (ad type 1): several ads per request, turned into TaNativeInfo.
 */
public interface NativeAdapter extends AdLoader {

    void setAdCount(int count);

    List<TaNativeInfo> toNativeInfos(List<AdsDTO> adBeans);
}
