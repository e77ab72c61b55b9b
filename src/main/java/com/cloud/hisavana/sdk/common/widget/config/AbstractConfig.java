/*
 * Base for config handlers: subclasses react to remote updates and receive loaded data as a JSON
 * array.
 */
package com.cloud.hisavana.sdk.common.widget.config;

import org.json.JSONArray;

public abstract class AbstractConfig {
    /**
     * 获取远程配置后更新
     */
    protected abstract void onUpdate();

    /**
     * 配置加载完成
     *
     * @param data 数据
     */
    protected abstract void onLoaded(JSONArray data);
}
