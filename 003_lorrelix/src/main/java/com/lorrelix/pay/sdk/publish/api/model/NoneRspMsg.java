package com.lorrelix.pay.sdk.publish.api.model;

import java.io.Serializable;

/**
 * 功能描述：没有数据的返回
 */
public class NoneRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;
}
