package com.lorrelix.apkmanager.manager;

/**
 * Requests and outcome reports sent for one app entry.
 */
public enum AppAction {
    // 开始下载
    DOWNLOAD,
    // 暂停下载
    PAUSE,
    // 继续下载
    RESUME,
    // 取消
    CANCEL,
    // 重试
    RETRY,
    // 安装
    INSTALL,
    // 打开
    OPEN,
    // 下载成功
    DOWNLOAD_SUCCEED,
    // 安装成功
    INSTALL_SUCCEED,
    // 刷新界面
    UPDATE_UI,
    // 删除安装包
    DELETE_FILE,
    // 存储缓存
    CACHE,
    // 卸载
    UNINSTALL,
    // 删除
    DELETE
}
