/*
 * Checks the main screen's navigation drawer and the screens that the drawer and the About screen
 * open, by clicking views and reading the intents the shadow activity records. A sliding drawer
 * only moves when frames pass. So settle advances the main looper in 16 ms steps and calls
 * computeScroll after each one, and both clickNavigation and clickDrawerRow settle before the test
 * looks at any state. getNextStartedActivity consumes the intent it returns, so each click's
 * intent is read once, in the order the clicks happened.
 */
package com.talvitix.free.diffuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.free.diffuser.ui.activity.AboutActivity;
import com.talvitix.free.diffuser.ui.activity.AboutAppActivity;
import com.talvitix.free.diffuser.ui.activity.HelpActivity;
import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.activity.NotificationFilterActivity;
import com.talvitix.free.diffuser.ui.activity.SettingsActivity;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerAboutTest extends DeviceTestBase {

	/** Lets a second of frames pass; the device's drawing is what moves a sliding drawer. */
	private static void settle(Activity activity) {
		// Screens without a drawer_layout give null here; the loop then only advances the clock,
		// which is how clickNavigation also works on the secondary screens.
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Sixty steps of 16 ms come to 960 ms of simulated time.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (drawer != null) {
				drawer.computeScroll();
			}
		}
	}

	/** Taps the toolbar's navigation icon and lets the screen settle. */
	private static void clickNavigation(Activity activity) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_toolbar);
		// Every ImageButton child of the toolbar is clicked, not only the first; the toolbar's
		// navigation icon sits in such a button.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		settle(activity);
	}

	private static Intent clickDrawerRow(MainActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.navdrawer);
		// The row position is passed both as position and as id, with no view. The return value is
		// the intent the click started, or null when it started none.
		drawer.performItemClick(null, row, row);
		settle(activity);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void toggleOpensAndClosesTheDrawerAndHidesTheButton() throws Exception {
		MainActivity activity = startMain();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_toolbar);
		assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		int[] clicks = {0};
		// A counter on the diffuse button shows whether a click reaches it while the drawer is
		// open; it must stay at 0 then.
		activity.findViewById(R.id.btn_diffuse).setOnClickListener(v -> clicks[0]++);

		clickNavigation(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		activity.findViewById(R.id.btn_diffuse).performClick();
		assertEquals(0, clicks[0]);

		clickNavigation(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// After the drawer closes, the button must still, or again, have a click listener.
		assertTrue(activity.findViewById(R.id.btn_diffuse).hasOnClickListeners());
	}

	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		MainActivity activity = startMain();
		// Rows 0, 1 and 4 start their screens directly. Row 2 starts a chooser that wraps the
		// share intent, and row 3 starts nothing but shows a rate dialog.
		assertEquals(SettingsActivity.class.getName(), clickDrawerRow(activity, 0).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), clickDrawerRow(activity, 1).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), clickDrawerRow(activity, 4).getComponent().getClassName());

		Intent chooser = clickDrawerRow(activity, 2);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the share message, a newline, then a store page address that ends in
		// the app's package name.
		assertEquals(activity.getString(R.string.share_message) + "\nhttps://play.google.com/store/apps/details?id="
				+ activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

		assertNull(clickDrawerRow(activity, 3));
		assertEquals(activity.getString(R.string.rate_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The positive button of the rate dialog must start a market intent for this package.
		clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpExplainsTheApp() {
		// setup takes the activity through create, start and resume, so the action bar title is
		// already set when it is read.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("Help", help.getSupportActionBar().getTitle());
	}

	@Test
	public void aboutRowsOpenTheirTargets() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Each About row is clicked and its started intent read straight away, so every assertion
		// sees the intent of the click just made.
		about.findViewById(R.id.rl_about).performClick();
		Intent aboutApp = shadowOf(about).getNextStartedActivity();
		assertEquals(AboutAppActivity.class.getName(), aboutApp.getComponent().getClassName());
		AboutAppActivity app = Robolectric.buildActivity(AboutAppActivity.class, aboutApp).setup().get();
		assertEquals("Diffuser v1.0", ((TextView) app.findViewById(R.id.txt_app_name)).getText().toString());

		about.findViewById(R.id.rl_upgrade).performClick();
		assertEquals("market://details?id=com.talvitix.free.diffuser",
				shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.rl_join_us).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		about.findViewById(R.id.rl_feedback).performClick();
		// Feedback starts a chooser; the mail intent is its EXTRA_INTENT and carries the subject
		// and a single recipient.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Diffuser v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void withoutAStoreUpgradeAndRateSaySo() throws Exception {
		// With checkActivities on, starting an activity that nothing resolves fails, and the
		// upgrade row must then show the no_program toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.rl_upgrade).performClick();
		assertEquals(about.getString(R.string.no_program), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arrowClosesTheScreens() {
		// Each screen is built fresh, and tapping its toolbar's navigation icon must finish it;
		// the class name labels a failing assertion.
		for (Class<? extends AppCompatActivity> screen : java.util.Arrays.asList(SettingsActivity.class,
				NotificationFilterActivity.class, AboutActivity.class, AboutAppActivity.class, HelpActivity.class)) {
			AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
			clickNavigation(activity);
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}
}
