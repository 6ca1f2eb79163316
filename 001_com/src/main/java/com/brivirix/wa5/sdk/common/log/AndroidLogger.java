package com.brivirix.wa5.sdk.common.log;

import android.util.Log;

/**
 * 基于 android.util.Log 的日志器
 */
public class AndroidLogger implements Logger {

	private final String tag;

	@SuppressWarnings("rawtypes")
	public AndroidLogger(Class clazz) {
		this(clazz.getSimpleName());
	}

	public AndroidLogger(String tag) {
		this.tag = tag;
	}

	public void warn(String msg) { if (isWarnEnabled()) Log.w(tag, msg); }
	public void warn(String msg, Throwable e) { if (isWarnEnabled()) Log.w(tag, msg, e); }
	public void warn(StringBuffer msg, Throwable e) { warn(String.valueOf(msg), e); }
	public void verbose(String msg) { if (isVerboseEnabled()) Log.v(tag, msg); }
	public void info(String msg) { if (isInfoEnabled()) Log.i(tag, msg); }
	public void debug(String msg) { if (isDebugEnabled()) Log.d(tag, msg); }
	public void error(String msg) { if (isErrorEnabled()) Log.e(tag, msg); }
	public void fatal(String msg) { if (isFatalEnabled()) Log.wtf(tag, msg); }
	public void error(String msg, Throwable e) { if (isErrorEnabled()) Log.e(tag, msg, e); }
	public void error(StringBuffer msg, Throwable e) { error(String.valueOf(msg), e); }
	public void fatal(String msg, Throwable e) { if (isFatalEnabled()) Log.wtf(tag, msg, e); }

	// LoggerFactory.logLevel 为 0 时关闭日志
	public boolean isVerboseEnabled() { return LoggerFactory.logLevel > 0; }
	public boolean isDebugEnabled() { return LoggerFactory.logLevel > 0; }
	public boolean isInfoEnabled() { return LoggerFactory.logLevel > 0; }
	public boolean isWarnEnabled() { return LoggerFactory.logLevel > 0; }
	public boolean isErrorEnabled() { return LoggerFactory.logLevel > 0; }
	public boolean isFatalEnabled() { return LoggerFactory.logLevel > 0; }
}
