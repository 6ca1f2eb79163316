/*
 * Builds an AndroidLogger from either a class name or a Class object; both public getters go
 * through createLogger, which makes a new logger on every call.
 */
package com.brivirix.wa5.sdk.common.log;

public class LoggerFactory {

	public static int logLevel = 1;

	/**
	 * 根据类名字符串获取日志器实例
	 * 
	 * @param className
	 *            所要获取日志器实例的类的名字
	 */
	public static Logger getInstance(String className) {

		return createLogger(className, null);
	}

	/**
	 * 根据类对象获取日志器实例
	 * 
	 * @param clazz
	 *            所要获取日志器实例的类
	 */
	@SuppressWarnings("rawtypes")
	public static Logger getInstance(Class clazz) {

		return createLogger(null, clazz);
	}

	@SuppressWarnings({ "rawtypes" })
	private static Logger createLogger(String className, Class clazz) {

		Logger log;
		// A non-null Class wins over the name.
		if (clazz != null) {
			log = new AndroidLogger(clazz);
		} else {
			log = new AndroidLogger(className);
		}
		return log;
	}
}
