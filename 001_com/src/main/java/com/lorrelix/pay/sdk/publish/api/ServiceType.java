package com.lorrelix.pay.sdk.publish.api;

/**
 * 对象类型定义 请求使用
 */
interface ServiceType {
}
