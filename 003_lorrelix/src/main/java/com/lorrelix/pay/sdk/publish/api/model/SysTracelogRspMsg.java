package com.lorrelix.pay.sdk.publish.api.model;

import java.io.Serializable;

/**
 * 功能描述：跟踪日志上传返回（无数据）
 */
public class SysTracelogRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;
}
