/*
 * Callback receiving true when a dialog resumes and false when it is dismissed.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;

public interface DialogLifeListener {
    void intoView(boolean into,Activity activity);
}
