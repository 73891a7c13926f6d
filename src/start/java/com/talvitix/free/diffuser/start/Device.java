/*
 * Runs the app on a Robolectric-simulated device from a plain main method. It installs four
 * packages, resolves the app's own launch intent to its launcher activity and starts that activity
 * through the full setup lifecycle. It then waits for the installed-apps tab to fill and prints
 * the toolbar title, the tabs, the visible rows, the diffuse button and the drawer items. The
 * static install helper is shared with the tests, which call it to set up their own packages.
 */
package com.talvitix.free.diffuser.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.model.DrawerItem;
import com.talvitix.free.diffuser.ui.adapter.FragmentSwitchPagerAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for the device. It installs a few packages, as any device has,
 * lets the application from the manifest start, launches the manifest's launcher activity as a
 * launcher would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

	/**
	 * Runs this class as a JUnit test so the Robolectric runner sets up the simulated device; each
	 * failure's trace goes to stderr, and the exit code is 0 only when the run passed.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The device's part: an installed package, with its label, apk path, permissions and icon.
	 */
	public static void install(String packageName, String label, boolean isSystem, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = permissions;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// The apk path sits under /data/app, the internal app folder; system apps get FLAG_SYSTEM
		// and a gray icon, others no flags and a blue one.
		info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
		info.applicationInfo.flags = isSystem ? ApplicationInfo.FLAG_SYSTEM : 0;
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(info);
		packages.setApplicationIcon(packageName, new ColorDrawable(isSystem ? Color.GRAY : Color.BLUE));
	}

	@Test
	public void launch() throws Exception {
		install("org.example.mail", "Mail", false, "android.permission.INTERNET");
		install("org.example.maps", "Maps", false);
		install("org.example.music", "Music", false);
		install("android.example.settings", "System Settings", true);

		Context context = RuntimeEnvironment.getApplication();
		// Uses the launch intent that the manifest's launcher entry gives the app's own package,
		// so the same activity starts as it would from a home screen.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		// Let the installed apps load in the background and reach the screen.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_content);
		// Page 1 is the installed-apps tab. Polls up to 100 times, 50 ms apart (5 s at most),
		// running the main looper each time so results posted by the background load reach the
		// list.
		ListFragment installed = (ListFragment) ((FragmentSwitchPagerAdapter) pager.getAdapter()).getItem(1);
		for (int i = 0; i < 100 && installed.getListAdapter().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
		PagerAdapter tabs = pager.getAdapter();
		for (int i = 0; i < tabs.getCount(); i++) {
			// The page the pager shows is marked [x], the rest [ ].
			System.out.println("Tab " + (i == pager.getCurrentItem() ? "[x] " : "[ ] ") + tabs.getPageTitle(i));
		}
		ListFragment visible = (ListFragment) ((FragmentSwitchPagerAdapter) tabs).getItem(pager.getCurrentItem());
		ListAdapter rows = visible.getListAdapter();
		// An empty or unset adapter prints the list's empty-view text instead of rows.
		if (rows == null || rows.isEmpty()) {
			System.out.println("  " + ((TextView) visible.getListView().getEmptyView()).getText());
		} else {
			for (int i = 0; i < rows.getCount(); i++) {
				AppModel app = (AppModel) rows.getItem(i);
				System.out.println("  " + app.getAppName() + " (" + app.getPackageName() + ")");
			}
		}
		System.out.println("Button: " + ((Button) activity.findViewById(R.id.btn_diffuse)).getText());
		ListView drawer = (ListView) activity.findViewById(R.id.navdrawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			System.out.println("Drawer: " + ((DrawerItem) drawer.getItemAtPosition(i)).getItemName());
		}
	}
}
