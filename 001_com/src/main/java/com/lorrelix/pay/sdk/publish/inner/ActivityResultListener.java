/*
 * Declares the single callback through which an activity's onActivityResult arguments are
 * forwarded.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
