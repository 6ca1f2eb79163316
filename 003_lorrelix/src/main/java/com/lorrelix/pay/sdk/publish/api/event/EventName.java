package com.lorrelix.pay.sdk.publish.api.event;

/**
 * 事件所属的项目 (上传时的 project 字段).
 */
public enum EventName {
    download_btn, // 闪屏广告下载按钮
}
