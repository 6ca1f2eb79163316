package com.lorrelix.apkmanager.manager;

/**
 * States one app entry moves through, from offered through downloading to installed.
 */
public enum AppStatus {
    // H5跳转
    H5,
    // 可下载
    DOWNLOADABLE,
    // 可更新
    UPDATABLE,
    PENDING,
    START,
    // 下载中
    DOWNLOADING,
    // 暂停
    PAUSE,
    // 失败
    FAILED,
    // 可安装
    DOWNLOADED,
    // 安装中
    INSTALLING,
    // 可开启
    INSTALLED,
    // 刷新
    FLUSH,
}
