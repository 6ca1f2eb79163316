package com.lorrelix.apkmanager.common;

/**
 * Marker for the listener a request carries (the caller's own receiver of the request's responses).
 */
public interface RequestListener {
}
