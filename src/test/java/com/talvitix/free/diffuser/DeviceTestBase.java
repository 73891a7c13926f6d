package com.talvitix.free.diffuser;

import android.os.Looper;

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

import java.lang.reflect.Field;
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
		Device.install("org.example.mail", "Mail", false);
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

	/** Lets the main looper run, while threads work, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
