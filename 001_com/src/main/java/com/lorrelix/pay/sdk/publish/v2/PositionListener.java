package com.lorrelix.pay.sdk.publish.v2;

/**
 * AdPopView calls this with updateLayout true while dragging, and false from
 * notifyPositionChanged.
 */
interface PositionListener {
    /**
     * 窗口位置被改变时的回调，由管理类决定调用还是不调用套件WindowManager#updateLayout
     * @param position     新的位置
     * @param updateLayout 是否更新窗口布局
     */
    void onPositionChanged(WindowPosition position, boolean updateLayout);
}
