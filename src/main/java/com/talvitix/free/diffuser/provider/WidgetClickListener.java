/*
 * A single callback that a widget's view object runs when its widget is tapped.
 */
package com.talvitix.free.diffuser.provider;

public interface WidgetClickListener {
	void onClick();
}
