/*
 * Holds a title and an icon drawable for one drawer entry. The resource-id constructor and
 * setDrawable(int) resolve their ids through the DiffuserApplication singleton's resources, so
 * that application must already exist. The no-argument constructor leaves both fields null.
 */
package com.talvitix.free.diffuser.model;

import android.graphics.drawable.Drawable;

import com.talvitix.free.diffuser.application.DiffuserApplication;

public class DrawerItem {
	private String mItemName;
	private Drawable mDrawable;
	
	public DrawerItem() {
		super();
	}

	public DrawerItem(String title, Drawable drawable) {
		this.mItemName = title;
		this.mDrawable = drawable;
	}
	
	/**
	 * Resources throws NotFoundException if either id is not a valid resource.
	 */
	public DrawerItem(int titleId, int drawableId) {
		this.mItemName = DiffuserApplication.getInstance().getResources().getString(titleId);
		this.mDrawable = DiffuserApplication.getInstance().getResources().getDrawable(drawableId);
	}
	
	public String getItemName() {
		return mItemName;
	}
	
	public void setItemName(String mItemName) {
		this.mItemName = mItemName;
	}
	
	public Drawable getDrawable() {
		return mDrawable;
	}
	
	public void setDrawable(Drawable mDrawable) {
		this.mDrawable = mDrawable;
	}
	
	public void setDrawable(int resId) {
		this.mDrawable = DiffuserApplication.getInstance().getResources().getDrawable(resId);
	}
}
