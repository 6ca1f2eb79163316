/*
 * Completion signal handed to a Callback; calling done() re-enables the clicked view.
 */
package com.lorrelix.pay.sdk.library.nodoubleclick;

public interface ClickEvent {
    void done();
}
