/*
 * IOException subclass that carries only a message, for I/O failures.
 */
package com.lorrelix.apkmanager.exception;

import java.io.IOException;

public class IoFailureException extends IOException {
    public IoFailureException(String message) {
        super(message);
    }
}
