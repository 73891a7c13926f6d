package com.talvitix.free.diffuser.utils;

import com.talvitix.free.framework.utils.BaseLogUtils;

/**
 * Forwards every call unchanged to the shared BaseLogUtils instance returned by getInstance.
 */
public class LogUtils {

	public static void enableLogging(boolean value) {
		BaseLogUtils.getInstance().enableLogging(value);
	}

	public static void LogE(String appName, String log) {
		BaseLogUtils.getInstance().LogE(appName, log);
	}

	public static void LogD(String appName, String log) {
		BaseLogUtils.getInstance().LogD(appName, log);
	}

	public static void LogI(String appName, String log) {
		BaseLogUtils.getInstance().LogI(appName, log);
	}
}
