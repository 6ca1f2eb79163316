/*
 * Declares one callback taking a show flag and an activity.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.app.Activity;

public interface UiManageLifeCycle {

    void intoView(boolean show, Activity activity);
}
