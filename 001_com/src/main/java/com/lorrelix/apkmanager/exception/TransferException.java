/*
 * IOException subclass that carries only a message and no extra fields.
 */
package com.lorrelix.apkmanager.exception;

import java.io.IOException;

public class TransferException extends IOException {
    public TransferException(String message) {
        super(message);
    }
}
