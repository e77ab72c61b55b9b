/*
 * Caches downloaded web assets as files in the app's files directory under ssp_web_assets, each
 * named by the MD5 of the URL with its scheme stripped. saveAssetToFile writes the bytes, and
 * checkWebAssetExist, getWebAssetStream and getWebAssetFilePath recompute the same name from a URL
 * to find them again. Every path method needs CoreUtil.getContext() to return a context.
 */
package com.cloud.hisavana.sdk.common.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.common.util.FileUtil;
import com.cloud.hisavana.sdk.common.util.MD5Utils;
import com.transsion.core.CoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class WebAssetsManager {

    private static final String SSP_WEB_ASSETS = "ssp_web_assets";

    private WebAssetsManager() {

    }

    public static boolean checkWebAssetExist(String originUrl) {
        try {
            File file = new File(getWebAssetFilePath(originUrl));
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the path reports the asset as missing.
            return false;
        }
    }


    /**
     * 保存文件
     *
     * @param response 要保存的内容
     * @param fileUrl    文件的地址
     * @return 返回的路径
     */
    public static String saveAssetToFile(byte[] response, String fileUrl) {
        try {
            fileUrl = subStringScheme(fileUrl);
            File fileDir = new File(getWebAssetPath());
            String fileName = MD5Utils.toMd5(fileUrl);
            FileUtil.saveBytesToFile(fileDir, response, fileName);
            return getWebAssetPath() + File.separator + fileName;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 文件地址
     * @return 删除结果
     */
    public static boolean deleteWebAsset(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            } else {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static InputStream getWebAssetStream(String originUrl) throws FileNotFoundException {
        if (!TextUtils.isEmpty(originUrl) && checkWebAssetExist(originUrl)) {
            File file = new File(getWebAssetFilePath(originUrl));
            // The caller owns the returned stream and must close it; null means an empty URL or no
            // cached file.
            return new FileInputStream(file);
        } else {
            return null;
        }
    }

    public static String subStringScheme(String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String host = uri.getHost();
            // Keeps only the host followed by the path, so the query and fragment are dropped and
            // URLs differing only in those or in scheme share one cache file; if parsing throws,
            // the URL is returned unchanged.
            url = TextUtils.concat(host,path).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getWebAssetFilePath(String originUrl) {
        return getWebAssetPath() + getWebAssetName(originUrl);
    }

    public static String getWebAssetName(String originUrl) {
        return MD5Utils.toMd5(subStringScheme(originUrl));
    }

    public static String getWebAssetPath() {
        Context context = CoreUtil.getContext();
        return context.getFilesDir().getAbsolutePath() + File.separator + SSP_WEB_ASSETS + File.separator;
    }

}
