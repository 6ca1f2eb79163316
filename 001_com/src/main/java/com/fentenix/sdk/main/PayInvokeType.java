/*
 * String constants for invocation types, each equal to its own field name.
 */
package com.fentenix.sdk.main;

public class PayInvokeType {

	public static final String WEB = "WEB";
	public static final String SDK = "SDK";
	public static final String UDS = "UDS";
	public static final String SMS = "SMS";
	public static final String NO = "NO";
	public static final String DAT = "DAT";

}
