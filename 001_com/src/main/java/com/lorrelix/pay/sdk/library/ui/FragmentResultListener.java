/*
 * Callbacks a BaseFragment uses to ask its host to navigate, deliver a result or close it.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.os.Bundle;

public interface FragmentResultListener {
    void startFragment(String sourceTag, String tag, Bundle arg);

    void startFragmentForResult(String sourceTag, String tag, Bundle arg, int requestCode);

    void setResult(int resultCode, Bundle bundle);

    void finish();
}
