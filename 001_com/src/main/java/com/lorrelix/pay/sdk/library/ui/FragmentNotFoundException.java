/*
 * Checked exception carrying the key that had no registered BaseFragment; toString reports that
 * key, naming UiManager.
 */
package com.lorrelix.pay.sdk.library.ui;

public class FragmentNotFoundException extends Exception {
    private String key = "";

    FragmentNotFoundException(String s) {
        super(s);
        key = s;
    }

    @Override
    public String toString() {
        return UiManager.class.getSimpleName()+" 中没有注册有 key 为[" + key + "]的 BaseFragment";
    }
}
