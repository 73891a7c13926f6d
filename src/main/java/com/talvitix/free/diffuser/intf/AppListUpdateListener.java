package com.talvitix.free.diffuser.intf;

/**
 * Call back to update application lists
 * 
 */
public interface AppListUpdateListener {
	/**
	 * Called once the application lists have been updated; takes no arguments.
	 */
	public void onAppListUpdated();
}
