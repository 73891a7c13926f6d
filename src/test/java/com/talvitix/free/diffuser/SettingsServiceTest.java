/*
 * Exercises the settings screen, the notification filter, the polling DiffuserService, the event
 * service and the boot and screen broadcasts, all against the shared preferences and DiffuserTable
 * that the app reads. Before each test a DiffuserService is created and registered with the shadow
 * application as the binder for its component. Any bindService call from the app then reaches this
 * same instance, whose onStartCommand the tests call directly. Helpers seed diffused rows and fake
 * running processes. Results are read from preferences, started or stopped service intents,
 * notifications, toasts and the service's static SERVICE_STATE and SERVICE_NOTIFY_DURATION.
 */
package com.talvitix.free.diffuser;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.service.DiffuserEventService;
import com.talvitix.free.diffuser.service.DiffuserService;
import com.talvitix.free.diffuser.ui.activity.NotificationFilterActivity;
import com.talvitix.free.diffuser.ui.activity.SettingsActivity;
import com.talvitix.free.diffuser.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsServiceTest extends DeviceTestBase {

	private Application app;
	private DiffuserSharedPreference pref;
	private DiffuserService service;

	/** The device's part: the created service that binding DiffuserService hands over. */
	@Before
	public void deviceService() {
		app = RuntimeEnvironment.getApplication();
		pref = new DiffuserSharedPreference(app);
		// SERVICE_NOTIFY_DURATION is static and survives between tests, so it is reset to 15 s
		// each time; otherwise the 30 s stored by the threshold test would carry over into later
		// tests.
		DiffuserService.SERVICE_NOTIFY_DURATION = 15 * 1000;
		service = Robolectric.buildService(DiffuserService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DiffuserService.class),
				service.onBind(null));
	}

	private void diffused(String packageName, String label, boolean notify) {
		// This local app hides the Application field. The row is written through the application
		// singleton's DiffuserTable with an empty permissions string and the diffused type.
		AppModel app = new AppModel(packageName);
		app.setAppName(label);
		app.setPermissionsString("");
		app.setAppType(AppModel.APP_TYPE_DIFFUSED);
		app.setNotificationEnabled(notify);
		new DiffuserTable(DiffuserApplication.getInstance()).addApp(app);
	}

	private void running(String... packages) {
		ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[packages.length];
		for (int i = 0; i < packages.length; i++) {
			// Each fake process gets pid 1000 plus its index and no package list, and setProcesses
			// replaces the whole list held by the ActivityManager shadow.
			processes[i] = new ActivityManager.RunningAppProcessInfo(packages[i], 1000 + i, null);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void togglesAreStoredAndTheServiceFollowsItsSetting() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Before the service row is turned on, the sound row is disabled. Turning it on must store
		// the flag, start and bind DiffuserService, and enable the rows that depend on it.
		assertFalse(settings.findViewById(R.id.rl_notification_sound).isEnabled());

		settings.findViewById(R.id.rl_service).performClick();
		assertTrue(pref.getBoolean("start_diffuser_service"));
		assertEquals(new ComponentName(app, DiffuserService.class), shadowOf(app).getNextStartedService().getComponent());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(settings.findViewById(R.id.rl_notification_sound).isEnabled());

		int[] rows = {R.id.rl_notification_sound, R.id.rl_notification_vibration, R.id.rl_notification_reminder,
				R.id.rl_start_boot, R.id.rl_auto_diffuse};
		int[] boxes = {R.id.chk_notification_sound, R.id.chk_notification_vibration, R.id.chk_notification_reminder,
				R.id.chk_boot_state, R.id.chk_auto_diffuse};
		String[] keys = {"notification_sound", "notification_vibration", "notification_reminder", "start_at_boot",
				"diffuse_at_screen_off"};
		// The rows, boxes and keys arrays run in parallel. Each row click turns its setting on,
		// and then the boot checkbox itself is clicked to turn start_at_boot back off.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertTrue(keys[i], pref.getBoolean(keys[i]));
		}
		settings.findViewById(R.id.chk_boot_state).performClick();
		assertFalse(pref.getBoolean("start_at_boot"));

		SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < boxes.length; i++) {
			// A fresh activity reads the stored flags, so every box must be checked except index
			// 3, the boot box turned off above.
			assertEquals(keys[i], i != 3, ((CheckBox) reopened.findViewById(boxes[i])).isChecked());
		}

		// An id is stored for Mail first, so turning the reminder off can be seen to clear Mail's
		// entry to -1.
		AppUtils.addOrUpdateNotificationIdToMap("org.example.mail", 7);
		reopened.findViewById(R.id.rl_notification_reminder).performClick();
		assertEquals(-1, AppUtils.getNotificationIdFromMap("org.example.mail"));

		// Unchecking the service box stops DiffuserService and disables the filter row.
		reopened.findViewById(R.id.chk_service).performClick();
		assertEquals(new ComponentName(app, DiffuserService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertFalse(reopened.findViewById(R.id.rl_notification_filter).isEnabled());
	}

	@Test
	public void mainStartsTheServiceWhenItsSettingIsOn() throws Exception {
		pref.setBoolean("start_diffuser_service", true);
		startMain();
		assertEquals(new ComponentName(app, DiffuserService.class), shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void thresholdIsStoredOnOkOnly() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_notification_threshold).performClick();
		// The seek bar runs from 0 to 9 and opens at 2 with nothing saved. OK at 4 stores 4 and
		// sets a 30 s notify duration. The dialog then reopens at 4, and Cancel after moving to 9
		// leaves both values as they were.
		SeekBar seek = (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seek_threshold);
		assertEquals(9, seek.getMax());
		assertEquals(2, seek.getProgress());
		seek.setProgress(4);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, pref.getInt("notification_threshold"));
		assertEquals(30 * 1000, DiffuserService.SERVICE_NOTIFY_DURATION);

		settings.findViewById(R.id.rl_notification_threshold).performClick();
		seek = (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seek_threshold);
		assertEquals(4, seek.getProgress());
		seek.setProgress(9);
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, pref.getInt("notification_threshold"));
		assertEquals(30 * 1000, DiffuserService.SERVICE_NOTIFY_DURATION);
	}

	@Test
	public void notificationFilterFlipsAndSavesEachApp() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_notification_filter).performClick();
		Intent filterIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(NotificationFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
		// Built before any diffused row exists, the filter shows its empty title; the second
		// activity, built after Mail is added, hides it.
		NotificationFilterActivity empty = Robolectric.buildActivity(NotificationFilterActivity.class, filterIntent).setup().get();
		assertTrue(empty.findViewById(R.id.txt_app_pckg_title).isShown());

		diffused("org.example.mail", "Mail", true);
		NotificationFilterActivity filter = Robolectric.buildActivity(NotificationFilterActivity.class, filterIntent).setup().get();
		assertFalse(filter.findViewById(R.id.txt_app_pckg_title).isShown());
		ListView list = (ListView) filter.findViewById(R.id.lst_notification_filter_apps);
		// The row view comes straight from the adapter. Clicking the row, then its checkbox, flips
		// Mail's notification flag each time, and the flag is written to DiffuserTable, as the
		// re-read rows show.
		android.view.View row = list.getAdapter().getView(0, null, list);
		DiffuserTable table = new DiffuserTable(DiffuserApplication.getInstance());

		row.performClick();
		assertFalse(((CheckBox) row.findViewById(R.id.chk_notification_state)).isChecked());
		assertFalse(table.getDiffusedApps().get(0).isNotificationEnabled());
		row.findViewById(R.id.chk_notification_state).performClick();
		assertTrue(((CheckBox) row.findViewById(R.id.chk_notification_state)).isChecked());
		assertTrue(table.getDiffusedApps().get(0).isNotificationEnabled());
	}

	@Test
	public void serviceNotifiesOnceForRunningDiffusedAppsThatNotify() {
		diffused("org.example.mail", "Mail", true);
		diffused("org.example.maps", "Maps", false);
		// Three processes run, but only Mail is both diffused and has notifications on: music is
		// not diffused and Maps has them off, so exactly one notification is expected.
		running("org.example.mail", "org.example.maps", "org.example.music");
		pref.setInt("notification_threshold", 0);
		pref.setBoolean("notification_vibration", true);
		// Starting the service must set SERVICE_STATE to 1 and leave a single bound connection.
		service.onStartCommand(new Intent(app, DiffuserService.class), 0, 1);
		assertEquals(1, DiffuserService.SERVICE_STATE);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		// With threshold 0 and vibration on, the Mail notification must appear within 5 s with a
		// 100 ms four-step pattern; a further 5 s must not add a second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, shadowOf(notifications()).size());
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Mail is running in the background", shadowOf(notification).getContentText());
		assertTrue(Arrays.equals(new long[] {100, 100, 100, 100}, notification.vibrate));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void startingAgainKeepsOnePoll() {
		diffused("org.example.mail", "Mail", true);
		running("org.example.mail");
		pref.setInt("notification_threshold", 0);
		// Worked timing: first start at 0 s, second start at 2 s. At 6 s there is no notification
		// yet, and at 7 s, 5 s after the second start, there is exactly one. So the restart
		// replaced the first poll instead of adding another.
		service.onStartCommand(new Intent(app, DiffuserService.class), 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		service.onStartCommand(new Intent(app, DiffuserService.class), 0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, shadowOf(notifications()).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void notificationTapStopsTheAppAndSwipeForgetsIt() throws Exception {
		// The notification posted for Mail carries a content intent that starts
		// DiffuserEventService. The shadow only records that start, so the intent is replayed into
		// a new service by hand.
		AppUtils.showNotification("Mail", "org.example.mail");
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);

		notification.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DiffuserEventService.class, tap).create().startCommand(0, 1);
		assertEquals(-1, AppUtils.getNotificationIdFromMap("org.example.mail"));
		waitForToast("Mail diffused successfully");

		AppUtils.showNotification("Mail", "org.example.mail");
		// The second notification posted is at index 1. Its delete intent carries the dismiss
		// extra, which clears Mail's id without diffusing it, so the toast count must not change.
		notification = shadowOf(notifications()).getAllNotifications().get(1);
		notification.deleteIntent.send();
		Intent swipe = shadowOf(app).getNextStartedService();
		assertTrue(swipe.hasExtra("extra_dismiss_notification"));
		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildService(DiffuserEventService.class, swipe).create().startCommand(0, 1);
		assertEquals(-1, AppUtils.getNotificationIdFromMap("org.example.mail"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void screenOffPausesAndDiffusesScreenOnResumes() throws Exception {
		startMain();
		diffused("org.example.mail", "Mail", true);
		pref.setBoolean("diffuse_at_screen_off", true);
		pref.setBoolean("start_diffuser_service", true);
		// The start intent that startService records is handed to the created service by hand, and
		// the looper is drained so that its start work runs before the screen broadcasts.
		AppUtils.startService();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen off must set SERVICE_STATE to 0 and, with diffuse_at_screen_off on, diffuse the
		// one app; screen on must return the state to 1.
		assertEquals(0, DiffuserService.SERVICE_STATE);
		waitForToast("1 apps diffused");

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DiffuserService.SERVICE_STATE);
	}

	@Test
	public void bootStartsTheServiceOnlyWithBothSettings() throws Exception {
		pref.setBoolean("start_at_boot", true);
		// A boot broadcast with only start_at_boot set starts nothing; only with
		// start_diffuser_service also set does it start DiffuserService.
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());

		pref.setBoolean("start_diffuser_service", true);
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(new ComponentName(app, DiffuserService.class), shadowOf(app).getNextStartedService().getComponent());
	}
}
