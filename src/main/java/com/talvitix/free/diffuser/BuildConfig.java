package com.talvitix.free.diffuser;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("false");
}
