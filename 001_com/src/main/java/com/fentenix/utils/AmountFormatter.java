/*
 * Turns an amount given in hundredths into display text with at most two decimals and an optional
 * currency suffix. The int, float and double overloads run the same steps. Two zero decimals are
 * dropped together with the separator, and one trailing zero is trimmed, so 1200 gives "12", 1250
 * gives "12.5" and 1234 gives "12.34".
 */
package com.fentenix.utils;

import android.text.TextUtils;

public final class AmountFormatter {

	/**
	 * 格式化金额
	 * @param amount		格式化的数字
	 * @return				返回所显示的格式化数字
	 */
	public static String format(int amount, String currencyRepresentation) {
		// Dividing by a floating literal keeps the fraction, where integer division would drop the
		// cents.
		String amountWithDecimal = String.format("%2.2f", amount / 100.00);
		if (amountWithDecimal.endsWith("00")) {
			// Cutting three characters removes the separator and both zeros, e.g. "5.00" becomes
			// "5".
			amountWithDecimal = amountWithDecimal.substring(0, amountWithDecimal.length() - 3);
		} else if (amountWithDecimal.endsWith("0")) {
			amountWithDecimal = amountWithDecimal.substring(0, amountWithDecimal.length() - 1);
		}
		// A null or empty currency leaves the bare number; otherwise a single space joins the
		// number and the currency text.
		return TextUtils.isEmpty(currencyRepresentation) ? amountWithDecimal :
				amountWithDecimal + " " + currencyRepresentation;
	}

	/**
	 * 格式化金额
	 * @param amount		格式化的数字
	 * @return				返回所显示的格式化数字
	 */
	public static String format(float amount, String currencyRepresentation) {
		String amountWithDecimal = String.format("%2.2f", amount / 100.00);
		if (amountWithDecimal.endsWith("00")) {
			amountWithDecimal = amountWithDecimal.substring(0, amountWithDecimal.length() - 3);
		} else if (amountWithDecimal.endsWith("0")) {
			amountWithDecimal = amountWithDecimal.substring(0, amountWithDecimal.length() - 1);
		}
		return TextUtils.isEmpty(currencyRepresentation) ? amountWithDecimal :
				amountWithDecimal + " " + currencyRepresentation;
	}

	/**
	 * 格式化金额
	 * @param amount		格式化的数字
	 * @return				返回所显示的格式化数字
	 */
	public static String format(double amount, String currencyRepresentation) {
		String amountWithDecimal = String.format("%2.2f", amount / 100);
		if (amountWithDecimal.endsWith("00")) {
			amountWithDecimal = amountWithDecimal.substring(0, amountWithDecimal.length() - 3);
		} else if (amountWithDecimal.endsWith("0")) {
			amountWithDecimal = amountWithDecimal.substring(0, amountWithDecimal.length() - 1);
		}
		return TextUtils.isEmpty(currencyRepresentation) ? amountWithDecimal :
				amountWithDecimal + " " + currencyRepresentation;
	}
}
