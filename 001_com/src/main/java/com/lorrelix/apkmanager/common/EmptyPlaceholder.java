/*
 * Declares an empty public class that has no fields or methods.
 */
package com.lorrelix.apkmanager.common;

public class EmptyPlaceholder {
}
