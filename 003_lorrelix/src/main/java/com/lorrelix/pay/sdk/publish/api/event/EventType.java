package com.lorrelix.pay.sdk.publish.api.event;

/**
 * name() becomes the event_id and the seq prefix, so renaming a constant changes what is reported.
 */
public enum EventType {
    splash, // 闪屏事件
    download_start, // 开始下载
    download_end, // 下载结束
    install_success, // 安装成功
    install_open, // 打开应用
    skip, // 跳过闪屏页面
    banner_show_cnt,
    banner_item_click,
    get_gold_coins,
    active, // 激活
    add_role, // 添加角色
    ;
}
