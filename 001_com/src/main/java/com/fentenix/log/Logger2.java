package com.fentenix.log;

import android.util.Log;

/**
 * 收银台日志: 以tag输出, 其余参数依次拼接为一条消息
 */
public class Logger2 {

	private static String join(Object... messages) {
		StringBuilder sb = new StringBuilder();
		for (Object message : messages) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(message);
		}
		return sb.toString();
	}

	public static void d(String tag, Object... messages) {
		Log.d(tag, join(messages));
	}

	public static void debug(String tag, Object... messages) {
		Log.d(tag, join(messages));
	}

	public static void log(String tag, Object... messages) {
		Log.d(tag, join(messages));
	}

	public static void logMessages(String tag, Object... messages) {
		Log.d(tag, join(messages));
	}

	public static void info(String tag, Object... messages) {
		Log.i(tag, join(messages));
	}

	public static void error(String tag, Object... messages) {
		Log.e(tag, join(messages));
	}
}
