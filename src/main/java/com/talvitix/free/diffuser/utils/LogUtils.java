package com.talvitix.free.diffuser.utils;

import com.talvitix.free.framework.utils.BaseLogUtils;

/**
 * Forwards every call unchanged to the shared BaseLogUtils instance returned by getInstannce.
 */
public class LogUtils {

	public static void enableLogging(boolean value) {
		BaseLogUtils.getInstannce().enableLogging(value);
	}

	public static void LogE(String appName, String log) {
		BaseLogUtils.getInstannce().LogE(appName, log);
	}

	public static void LogD(String appName, String log) {
		BaseLogUtils.getInstannce().LogD(appName, log);
	}

	public static void LogI(String appName, String log) {
		BaseLogUtils.getInstannce().LogI(appName, log);
	}
}
