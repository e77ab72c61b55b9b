/*
 * Copies native ad infos into a new list without null elements; a null input gives an empty list,
 * never null.
 */
package com.cloud.hisavana.sdk.loader.util;

import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeInfoFilter {

    public static List<TaNativeInfo> filterNonNull(List<TaNativeInfo> infoList) {
        List<TaNativeInfo> adInfos = new ArrayList<>();
        if (infoList != null) {
            for (TaNativeInfo nativeInfo : infoList) {
                if (nativeInfo != null) {
                    adInfos.add(nativeInfo);
                }
            }
        }
        return adInfos;
    }

}
