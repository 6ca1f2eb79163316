package com.lorrelix.pay.sdk.library.ui;

import android.os.Bundle;

// UiManager 通过它切换容器 Activity 中的页面
public interface UiTransitionListener {
    void startFragment(BaseFragment fragment, String tag, int requestCode);

    void popFragment(BaseFragment fragment, int resultCode, Bundle data);

    void fullScreen();

    void showProgress(boolean show);

    void finish();
}
