/*
 * Receives home-screen widget broadcasts and hands each one to the application object. Update and
 * delete events are passed on one widget id at a time. A broadcast whose action starts with the
 * widget intent prefix is treated as a click. Its id extra is used to fetch that widget's click
 * listener from the application, and the listener is run.
 */
package com.talvitix.free.diffuser.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.utils.LogUtils;

public class WidgetProvider extends AppWidgetProvider {

	private final String TAG = WidgetProvider.class.getSimpleName();

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		LogUtils.LogD(TAG, "(++)onDeleted");
		super.onDeleted(context, appWidgetIds);
		// Each deleted widget id is passed to the application's deleteWidget.
		for (int widgetId : appWidgetIds) {
			((DiffuserApplication) context.getApplicationContext()).deleteWidget(widgetId);
		}
		LogUtils.LogD(TAG, "(--)onDeleted");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.LogD(TAG, "(++)onReceive");
		// The superclass call sends the standard widget actions on to onUpdate and onDeleted, so
		// it runs before the click check.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action.startsWith(DiffuserConstant.EXTRA_WIDGET_INTENT_NAME)) {
			// If the id extra is missing, the default 0 is looked up like any other id.
			int widgetId = intent.getIntExtra(DiffuserConstant.EXTRA_WIDGET_ID, 0);
			WidgetClickListener clickListener = ((DiffuserApplication) context.getApplicationContext())
					.getView(widgetId);
			clickListener.onClick();
		}
		LogUtils.LogD(TAG, "(--)onReceive");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		LogUtils.LogD(TAG, "(++)onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each id the system asks to refresh is passed to the application's updateWidget.
		for (int i = 0; i < appWidgetIds.length; i++) {
			((DiffuserApplication) context.getApplicationContext()).updateWidget(appWidgetIds[i]);
		}
		LogUtils.LogD(TAG, "(--)onUpdate");
	}
}
