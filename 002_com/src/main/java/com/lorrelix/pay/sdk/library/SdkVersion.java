package com.lorrelix.pay.sdk.library;

// 更新检查 /api/sdk/last_ver/ 返回的版本信息
class SdkVersion {
    int updateCode;
    String downloadUrl;
}
