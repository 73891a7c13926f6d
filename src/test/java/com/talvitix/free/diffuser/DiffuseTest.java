/*
 * Drives the diffuse flows end to end under Robolectric. Apps are first moved from the installed
 * list to the diffused list through each row's menu. They are then stopped by the row's own
 * action, the main button, the event service's one-touch intent or a home screen widget. Results
 * show up only as toasts, the latest alert dialog and the shadow notification manager, so each
 * test waits on those. Losing root is set up with withoutRoot just before the step that must
 * report it, and the last test reads the application's private static widgetViews map by
 * reflection.
 */
package com.talvitix.free.diffuser;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.provider.WidgetProvider;
import com.talvitix.free.diffuser.service.DiffuserEventService;
import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.fragment.DiffusedAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.InstalledAppsFragment;
import com.talvitix.free.diffuser.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiffuseTest extends DeviceTestBase {

	/**
	 * Starts the main activity, then adds each labelled row from the installed list to the
	 * diffused list in the order given; with no labels it only starts the activity.
	 */
	private static MainActivity startWithDiffused(String... labels) throws Exception {
		MainActivity activity = startMain();
		for (String label : labels) {
			clickRowMenu(InstalledAppsFragment.getInstance(), label, R.id.action_add_to_diffused_apps);
		}
		return activity;
	}

	private static void waitForDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the most recent alert dialog counts, so an earlier dialog with the same
				// message cannot end the wait; String.valueOf turns a null message into a string
				// instead of throwing.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
	}

	@Test
	public void diffuseNowStopsTheAppThroughTheRootShell() throws Exception {
		MainActivity activity = startWithDiffused("Mail");
		clickRowMenu(DiffusedAppsFragment.getInstance(), "Mail", R.id.action_diffuse_now);
		// The progress dialog is read right after the click, before any waiting, while it should
		// still show the root access message; by the time the success toast arrives it must be
		// dismissed.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.getting_root_access), shadowOf(progress).getMessage());

		waitForToast("Mail diffused successfully");
		assertFalse(progress.isShowing());
	}

	@Test
	public void diffuseNowWithoutRootSaysSo() throws Exception {
		MainActivity activity = startWithDiffused("Mail");
		// A notification event naming Mail's package and label makes the service diffuse Mail once
		// while root is still available, before root is taken away for the row action.
		Robolectric.buildService(DiffuserEventService.class, new Intent("action_notification_event")
				.putExtra("extra_pckg_name", "org.example.mail").putExtra("extra_app_name", "Mail")).create().startCommand(0, 1);
		waitForToast("Mail diffused successfully");
		withoutRoot();
		clickRowMenu(DiffusedAppsFragment.getInstance(), "Mail", R.id.action_diffuse_now);
		waitForDialog(activity.getString(R.string.no_root_available));
	}

	@Test
	public void diffuseButtonStopsAllAndCancelsTheirNotifications() throws Exception {
		MainActivity activity = startWithDiffused("Mail", "Maps");
		AppUtils.showNotification("Mail", "org.example.mail");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is posted for Mail before the button is pressed, so the count of zero
		// afterwards shows that the diffuse cancelled it.
		assertEquals(1, shadowOf(notifications).size());

		activity.findViewById(R.id.btn_diffuse).performClick();
		waitForToast("2 apps diffused");
		assertEquals(0, shadowOf(notifications).size());
		// Mail's entry in the notification id map must read -1 after the diffuse.
		assertEquals(-1, AppUtils.getNotificationIdFromMap("org.example.mail"));
	}

	@Test
	public void diffuseButtonNeedsAppsAndRoot() throws Exception {
		MainActivity activity = startMain();
		View button = activity.findViewById(R.id.btn_diffuse);
		// With no diffused apps a click must do nothing visible: the looper is drained, and then
		// neither a dialog nor a toast may exist.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", R.id.action_add_to_diffused_apps);
		withoutRoot();
		button.performClick();
		waitForDialog(activity.getString(R.string.no_root_available));
	}

	@Test
	public void eventServiceDiffusesAllThenStops() throws Exception {
		MainActivity activity = startWithDiffused("Mail", "Maps");
		// The one-touch action makes the service stop itself, which is checked before the toast
		// for both apps is awaited.
		ServiceController<DiffuserEventService> service = Robolectric.buildService(DiffuserEventService.class,
				new Intent("action_one_touch_diffuse")).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		waitForToast("2 apps diffused");

		withoutRoot();
		activity.findViewById(R.id.btn_diffuse).performClick();
		waitForDialog(activity.getString(R.string.no_root_available));
	}

	@Test
	public void widgetDiffusesAllAndIsDisabledMeanwhile() throws Exception {
		startWithDiffused("Mail");
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.layout_widget);

		widgets.getViewFor(widgetId).findViewById(R.id.btn_widget).performClick();
		// The widget's button must vanish while the diffuse runs. Main looper tasks run one at a
		// time, at most ten, until it is gone, so the check sees that state before the diffuse
		// ends and brings the button back.
		for (int i = 0; i < 10 && widgets.getViewFor(widgetId).findViewById(R.id.btn_widget) != null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertNull(widgets.getViewFor(widgetId).findViewById(R.id.btn_widget));

		waitForToast("1 apps diffused");
		// Once the toast for the single app has shown, the button is back in the widget's view.
		assertNotNull(widgets.getViewFor(widgetId).findViewById(R.id.btn_widget));
	}

	@Test
	public void widgetViewsFollowPlacedWidgets() throws Exception {
		DiffuserApplication app = DiffuserApplication.getInstance();
		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class,
				R.layout.layout_widget);
		// widgetViews is a private static map keyed by widget id, so field.get(null) reads it
		// without an instance.
		java.lang.reflect.Field field = DiffuserApplication.class.getDeclaredField("widgetViews");
		field.setAccessible(true);
		Map<?, ?> views = (Map<?, ?>) field.get(null);
		assertTrue(views.containsKey(widgetId));

		new WidgetProvider().onDeleted(app, new int[] {widgetId});
		assertFalse(views.containsKey(widgetId));
		// Running onCreate again must rebuild the entry for the widget that is still placed with
		// the AppWidgetManager.
		app.onCreate();
		assertTrue(views.containsKey(widgetId));
	}
}
