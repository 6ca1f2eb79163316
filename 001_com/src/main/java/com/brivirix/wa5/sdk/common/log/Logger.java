/*
 * Logging contract with warn, error and fatal variants that take a Throwable, plus level checks
 * callers can test before building a message.
 */
package com.brivirix.wa5.sdk.common.log;

public interface Logger {
	void warn(String msg);

	void warn(String msg, Throwable e);

	void warn(StringBuffer msg, Throwable e);

	void verbose(String msg);

	void info(String msg);

	void debug(String msg);

	void error(String msg);

	void fatal(String msg);

	void error(String msg, Throwable e);

	void error(StringBuffer msg, Throwable e);

	void fatal(String msg, Throwable e);

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isVerboseEnabled();

	boolean isFatalEnabled();

	boolean isErrorEnabled();

	boolean isWarnEnabled();
}
