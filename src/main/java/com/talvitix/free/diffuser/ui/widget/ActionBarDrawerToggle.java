package com.talvitix.free.diffuser.ui.widget;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

/**
 * Ties the drawer to the support action bar of the activity, drawing its state with the given
 * DrawerArrowDrawable.
 */
public class ActionBarDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
			DrawerArrowDrawable drawerArrow, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
		setDrawerArrowDrawable(drawerArrow);
	}
}
