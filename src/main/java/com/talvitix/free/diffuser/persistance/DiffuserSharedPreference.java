/*
 * Lets callers read and write booleans and ints by key alone, in one fixed preference file,
 * through the base preference helpers. The context given at construction is held and passed on
 * every call.
 */
package com.talvitix.free.diffuser.persistance;

import android.content.Context;

import com.talvitix.free.framework.persistance.BaseSharedPreference;

public class DiffuserSharedPreference extends BaseSharedPreference {

	/**
	 * Name of the single preference file that every getter and setter here uses.
	 */
	private static final String COMMON_SHARED_PREF = "diffuser_free_shared_pref";

	private Context mContext = null;

	public DiffuserSharedPreference(Context context) {
		mContext = context;
	}

	public void setBoolean(String key, boolean value) {
		setBoolean(mContext, COMMON_SHARED_PREF, key, value);
	}

	/**
	 * A key that was never written reads as false.
	 */
	public boolean getBoolean(String key) {
		return getBoolean(mContext, COMMON_SHARED_PREF, key, false);
	}

	public void setInt(String key, int value) {
		setInt(mContext, COMMON_SHARED_PREF, key, value);
	}

	/**
	 * A key that was never written reads as 0; use the overload below to pick another default.
	 */
	public int getInt(String key) {
		return getInt(mContext, COMMON_SHARED_PREF, key, 0);
	}

	public int getInt(String key, int defValue) {
		return getInt(mContext, COMMON_SHARED_PREF, key, defValue);
	}
}
