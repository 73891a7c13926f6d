/*
 * Pieces of an adb shell command; FORCE_STOP_COMMAND joins two of them into "am force-stop".
 */
package com.talvitix.free.diffuser.constants;

public interface AdbConstants {

	public final static String ADB = "adb";
	public final static String SHELL = "shell";
	public final static String AM = "am";

	public final static String FORCE_STOP = "force-stop";
	public final static String SEP = " ";

	public final static String FORCE_STOP_COMMAND = AM + SEP + FORCE_STOP;


	
}
