/*
 * Checked exception that AppModelDao throws when a query returns no cursor.
 */
package com.lorrelix.apkmanager.exception;

public class CursorException extends Exception {
    public CursorException(Exception io) {
        super(io);
    }

    public CursorException(String reason) {
        super(reason);
    }
}
