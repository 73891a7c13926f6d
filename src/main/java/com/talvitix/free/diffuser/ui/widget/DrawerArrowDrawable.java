package com.talvitix.free.diffuser.ui.widget;

import android.content.Context;

/**
 * The toolbar's navigation icon: an arrow, which a drawer toggle turns into the drawer icon and
 * back. Subclasses tell which way the arrow points.
 */
public abstract class DrawerArrowDrawable extends android.support.v7.graphics.drawable.DrawerArrowDrawable {

	public DrawerArrowDrawable(Context context) {
		super(context);
		setDirection(isLayoutRtl() ? ARROW_DIRECTION_RIGHT : ARROW_DIRECTION_LEFT);
		setProgress(1f);
	}

	/**
	 * @return true to point the arrow right, false to point it left.
	 */
	public abstract boolean isLayoutRtl();
}
