/*
 * Stands for one widget instance and drives its two looks. At rest it shows the idle layout, with
 * a click broadcast bound to its button. A tap starts a one-touch diffuse through the shared
 * AdbUtils instance, and the disabled layout shows while that runs. When the result callback
 * arrives, the idle layout comes back and the output appears as a toast. The widget id given at
 * construction picks both the widget that is redrawn and the identity of its click broadcast.
 */
package com.talvitix.free.diffuser.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.utils.UiUtils;

public class WidgetView implements WidgetClickListener, AdbUtils.OnOneTouchDiffuserListener {

	private final String TAG = WidgetView.class.getSimpleName();
	/**
	 * Pattern for the per-widget click action; %d takes the widget id.
	 */
	private final String INTENT_ON_CLICK_FORMAT = "com.talvitix.free.diffuser.id.%d.click";
	private final Context mContext;
	private final int mWidgetId;

	public WidgetView(Context context, int widgetId) {
		LogUtils.LogD(TAG, "(++)WidgetView");
		mContext = context;
		mWidgetId = widgetId;
		// The widget is drawn in its idle, clickable state as soon as the object exists.
		toggleWidgetState(false);
		LogUtils.LogD(TAG, "(--)WidgetView");
	}

	@Override
	public void onClick() {
		LogUtils.LogD(TAG, "(++)onClick");
		// This object is set as the listener before the diffuse starts, so the result comes back
		// here. The disabled layout is applied after the start call returns.
		AdbUtils.getInstance().setOnOneTouchDiffuserListener(this);
		AdbUtils.getInstance().doOneTouchDiffuse(mContext);
		toggleWidgetState(true);
		LogUtils.LogD(TAG, "(--)onClick");
	}

	@Override
	public void onOneTouchDiffused(String output, boolean isSuccess) {
		// The result puts back the idle layout, and with it a fresh click intent, before the
		// output is shown.
		toggleWidgetState(false);
		UiUtils.showToast(mContext, output);
	}

	private void toggleWidgetState(boolean isProcessing) {
		LogUtils.LogD(TAG, "(++)toggleWidgetState");
		if (isProcessing) {
			// No click intent is attached to the disabled layout.
			RemoteViews rViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_widget_disabled);
			AppWidgetManager.getInstance(mContext).updateAppWidget(mWidgetId, rViews);
		} else {
			RemoteViews rViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_widget);
			updateClickIntent(rViews);
			AppWidgetManager.getInstance(mContext).updateAppWidget(mWidgetId, rViews);
		}
		LogUtils.LogD(TAG, "(--)toggleWidgetState");
	}

	private void updateClickIntent(RemoteViews rviews) {
		LogUtils.LogD(TAG, "(++)updateClickIntent");
		// The action and the request code both embed the widget id, so each widget keeps its own
		// PendingIntent. Widget 7, for example, gets the action
		// "com.talvitix.free.diffuser.id.7.click", which matches the provider's prefix check.
		Intent intent = new Intent(String.format(INTENT_ON_CLICK_FORMAT, mWidgetId));
		intent.setClass(mContext, WidgetProvider.class);
		intent.putExtra(DiffuserConstant.EXTRA_WIDGET_ID, mWidgetId);
		// FLAG_UPDATE_CURRENT keeps any PendingIntent already held for this request code and
		// refreshes its extras with the current id.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, mWidgetId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		rviews.setOnClickPendingIntent(R.id.btn_widget, pi);
		LogUtils.LogD(TAG, "(--)updateClickIntent");
	}
}
