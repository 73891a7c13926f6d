/*
 * Drives the three app lists of the main screen through their row menus, toolbar menu, dialogs and
 * package broadcasts, and checks which labels each list shows afterwards. Each test starts from
 * the base class's device, with Mail and Maps as user apps and Clock as a system app. It then
 * starts the main activity, after which the list fragments are read through their getInstance
 * singletons.
 */
package com.talvitix.free.diffuser;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.start.Device;
import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.fragment.DiffusedAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.InstalledAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.ProtectedAppsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppListsTest extends DeviceTestBase {

	/**
	 * Reads a text field of the most recent alert dialog.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void installedTabListsUserAppsAndItsMenuAddsSystemApps() throws Exception {
		MainActivity activity = startMain();
		InstalledAppsFragment installed = InstalledAppsFragment.getInstance();
		// Clock is a system app, so the installed tab hides it until system apps are shown.
		assertEquals(Arrays.asList("Mail", "Maps"), labels(installed));
		View row = installed.getListAdapter().getView(0, null, installed.getListView());
		assertEquals("org.example.mail", ((TextView) row.findViewById(R.id.txt_package_name)).getText());

		((ViewPager) activity.findViewById(R.id.pager_content)).setCurrentItem(1);
		// Moves to page 1, the installed tab, before using its toolbar item. The item toggles: the
		// first tap adds Clock, listed before Mail, and the second hides it again.
		clickToolbarMenu(activity, R.id.action_show_system_apps);
		assertEquals(Arrays.asList("Clock", "Mail", "Maps"), labels(installed));
		clickToolbarMenu(activity, R.id.action_show_system_apps);
		assertEquals(Arrays.asList("Mail", "Maps"), labels(installed));
	}

	@Test
	public void addToDiffusedMovesTheApp() throws Exception {
		startMain();
		// Moving an app takes it out of the installed list, puts it in the diffused list and
		// confirms with a toast naming the app.
		clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", R.id.action_add_to_diffused_apps);
		assertEquals(Collections.singletonList("Maps"), labels(InstalledAppsFragment.getInstance()));
		assertEquals(Collections.singletonList("Mail"), labels(DiffusedAppsFragment.getInstance()));
		assertEquals("Mail added to diffused apps", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addToProtectedMovesTheApp() throws Exception {
		startMain();
		clickRowMenu(InstalledAppsFragment.getInstance(), "Maps", R.id.action_add_to_protected_apps);
		assertEquals(Collections.singletonList("Mail"), labels(InstalledAppsFragment.getInstance()));
		assertEquals(Collections.singletonList("Maps"), labels(ProtectedAppsFragment.getInstance()));
		assertEquals("Maps added to protected apps", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemAppMovesOnlyAfterYes() throws Exception {
		MainActivity activity = startMain();
		((ViewPager) activity.findViewById(R.id.pager_content)).setCurrentItem(1);
		clickToolbarMenu(activity, R.id.action_show_system_apps);

		clickRowMenu(InstalledAppsFragment.getInstance(), "Clock", R.id.action_add_to_diffused_apps);
		// Saying No to the system-app warning leaves the diffused list empty; the warning has to
		// be asked again and confirmed before Clock moves.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(labels(DiffusedAppsFragment.getInstance()).isEmpty());

		clickRowMenu(InstalledAppsFragment.getInstance(), "Clock", R.id.action_add_to_diffused_apps);
		assertEquals(activity.getString(R.string.warning_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("Clock"), labels(DiffusedAppsFragment.getInstance()));
	}

	@Test
	public void eachListKeepsTenAppsAtMost() throws Exception {
		// Seeds ten diffused and ten protected apps straight into the table before the screen
		// starts, so both lists are full when Mail is offered to each.
		DiffuserTable table = new DiffuserTable(DiffuserApplication.getInstance());
		for (int i = 0; i < 20; i++) {
			AppModel app = new AppModel("org.example.app" + i);
			app.setAppName("App " + i);
			app.setAppType(i < 10 ? AppModel.APP_TYPE_DIFFUSED : AppModel.APP_TYPE_PROTECTED);
			table.addApp(app);
		}
		startMain();
		for (int action : new int[] {R.id.action_add_to_diffused_apps, R.id.action_add_to_protected_apps}) {
			clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", action);
			// A full list answers with the Upgrade dialog instead of moving the app, so Mail stays
			// installed and neither count grows past 10.
			assertEquals("Upgrade", dialogText(R.id.txt_title));
			assertEquals(Arrays.asList("Mail", "Maps"), labels(InstalledAppsFragment.getInstance()));
		}
		assertEquals(10, table.getDiffusedApps().size());
		assertEquals(10, table.getProtectedApps().size());
	}

	@Test
	public void removeTakesTheAppBackToInstalled() throws Exception {
		startMain();
		clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", R.id.action_add_to_diffused_apps);
		// Removing from the diffused list returns Mail to the installed list beside Maps.
		clickRowMenu(DiffusedAppsFragment.getInstance(), "Mail", R.id.action_remove_diffused_app);
		assertTrue(labels(DiffusedAppsFragment.getInstance()).isEmpty());
		assertEquals(Arrays.asList("Mail", "Maps"), labels(InstalledAppsFragment.getInstance()));
	}

	@Test
	public void detailsShowTheAppAndItsPermissions() throws Exception {
		startMain();
		clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", R.id.action_details);
		assertEquals("org.example.mail", dialogText(R.id.txt_package_name));
		assertEquals("1.0", dialogText(R.id.txt_version_name));
		// Internal follows from the apk path under /data/app that Device.install gives, and No
		// from Mail not being a system app.
		assertEquals("Internal", dialogText(R.id.txt_installed_loc));
		assertEquals("No", dialogText(R.id.txt_system_app));
		// Permission names lose their android.permission prefix and each ends with a newline,
		// hence the trailing one.
		assertEquals("INTERNET\nVIBRATE\n", dialogText(R.id.txt_permissions_detail));

		clickRowMenu(InstalledAppsFragment.getInstance(), "Maps", R.id.action_details);
		// Maps requests no permissions, so the summary says N/A and the detail field is hidden.
		assertEquals("N/A", dialogText(R.id.txt_permissions));
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.txt_permissions_detail).getVisibility());
	}

	@Test
	public void launchStartsTheAppOrShowsTheError() throws Exception {
		MainActivity activity = startMain();
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");
		// Only Maps gets a MAIN/LAUNCHER activity, so launching it starts that component, while
		// Mail, which has none, gets the error dialog with a Report button.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, launcher);
		clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", R.id.action_add_to_diffused_apps);
		clickRowMenu(InstalledAppsFragment.getInstance(), "Maps", R.id.action_add_to_diffused_apps);

		clickRowMenu(DiffusedAppsFragment.getInstance(), "Maps", R.id.action_launch_diffused_app);
		assertEquals(maps, shadowOf(activity).getNextStartedActivity().getComponent());

		clickRowMenu(DiffusedAppsFragment.getInstance(), "Mail", R.id.action_launch_diffused_app);
		assertEquals("Unable to launch Mail", dialogText(R.id.txt_message));
		assertEquals("Report", ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void addActionSwitchesToInstalledTab() throws Exception {
		MainActivity activity = startMain();
		// The add action jumps to page 1, the installed tab.
		clickToolbarMenu(activity, R.id.action_add);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_content)).getCurrentItem());
	}

	@Test
	public void packageEventsKeepTheTableInStep() throws Exception {
		MainActivity activity = startMain();
		clickRowMenu(InstalledAppsFragment.getInstance(), "Mail", R.id.action_add_to_diffused_apps);
		clickRowMenu(InstalledAppsFragment.getInstance(), "Maps", R.id.action_add_to_protected_apps);
		Device.install("org.example.notes", "Notes", false);
		// Broadcasts go through the manifest's receivers as on a device: Notes arrives, and Maps
		// and Mail leave the protected and diffused lists. An added event for this app's own
		// package must not put it in any list, and Clock stays hidden as a system app, leaving
		// Notes alone in the installed tab.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.maps")));
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.mail")));
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + activity.getPackageName())));
		activity.broadcastAppListUpdated();
		assertEquals(Collections.singletonList("Notes"), labels(InstalledAppsFragment.getInstance()));
		assertTrue(labels(DiffusedAppsFragment.getInstance()).isEmpty());
		assertTrue(labels(ProtectedAppsFragment.getInstance()).isEmpty());
	}
}
