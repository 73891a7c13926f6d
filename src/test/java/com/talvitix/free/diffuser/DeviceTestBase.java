package com.talvitix.free.diffuser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvitix.free.diffuser.model.AppModel;

import com.talvitix.free.diffuser.receiver.DiffuserBroadcastReceiver;
import com.talvitix.free.diffuser.service.DiffuserService;
import com.talvitix.free.diffuser.start.Device;
import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.fragment.DiffusedAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.InstalledAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.ProtectedAppsFragment;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device with a few apps installed, and the app's statics as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {

	@Before
	public void newProcess() throws Exception {
		for (Class<?> single : new Class<?>[] {DiffusedAppsFragment.class, InstalledAppsFragment.class,
				ProtectedAppsFragment.class, AdbUtils.class}) {
			Field instance = single.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		DiffuserService.SERVICE_STATE = 0;
		DiffuserBroadcastReceiver.BROADCAST_STATE = 0;
		AppUtils.clearNotificationMap();
		Device.install("org.example.mail", "Mail", false, "android.permission.INTERNET",
				"android.permission.VIBRATE");
		Device.install("org.example.maps", "Maps", false);
		Device.install("android.example.clock", "Clock", true);
	}

	@After
	public void rootShell() {
		System.clearProperty("rootcommands.shell");
	}

	/** Root access goes: the root shell becomes one that is not root. */
	protected static void withoutRoot() {
		System.setProperty("rootcommands.shell", "/bin/false");
	}

	protected static MainActivity startMain() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !InstalledAppsFragment.getInstance().getListAdapter().isEmpty();
			}
		});
		return activity;
	}

	/** The labels that a list of apps shows, in order. */
	protected static List<String> labels(ListFragment fragment) {
		List<String> labels = new ArrayList<String>();
		ListAdapter adapter = fragment.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			labels.add(((AppModel) adapter.getItem(i)).getAppName());
		}
		return labels;
	}

	/** Taps the menu of the row showing the app, then the menu's item. */
	protected static void clickRowMenu(ListFragment fragment, String label, int itemId) {
		int row = labels(fragment).indexOf(label);
		View rowView = fragment.getListAdapter().getView(row, null, fragment.getListView());
		rowView.findViewById(R.id.img_menu_item).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** Taps an item of the toolbar's menu. */
	protected static void clickToolbarMenu(Activity activity, int itemId) {
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
	}

	/** Delivers a broadcast to the receivers that the manifest registers for it, as the device does. */
	protected static void deliver(Intent intent) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
		}
	}

	/** Taps a button of the dialog showing last. */
	protected static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast shows the text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Lets the main looper run, while threads work, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
