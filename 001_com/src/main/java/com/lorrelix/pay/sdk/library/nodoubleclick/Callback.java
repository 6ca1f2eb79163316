/*
 * Click handler given the clicked view and a ClickEvent whose done() ends the disabled period.
 */
package com.lorrelix.pay.sdk.library.nodoubleclick;

import android.view.View;

public interface Callback {
    void call(View v, ClickEvent event);
}
