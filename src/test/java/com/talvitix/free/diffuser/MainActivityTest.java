/*
 * Starts the main screen once and checks the three pager titles in order, that the diffuse button
 * is visible, and that the drawer holds five rows whose DrawerItem names match the expected labels
 * by position.
 */
package com.talvitix.free.diffuser;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.talvitix.free.diffuser.model.DrawerItem;
import com.talvitix.free.diffuser.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends DeviceTestBase {

	@Test
	public void startShowsTabsButtonAndDrawer() throws Exception {
		MainActivity activity = startMain();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_content);
		assertEquals("Diffused Apps", pager.getAdapter().getPageTitle(0));
		assertEquals("Installed Apps", pager.getAdapter().getPageTitle(1));
		assertEquals("Protected Apps", pager.getAdapter().getPageTitle(2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_diffuse).getVisibility());

		ListView drawer = (ListView) activity.findViewById(R.id.navdrawer);
		String[] entries = {"Settings", "Help", "Share", "Rate", "About"};
		// The count is compared first so that a drawer with extra rows fails, since the loop only
		// checks the first five.
		assertEquals(entries.length, drawer.getCount());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], ((DrawerItem) drawer.getItemAtPosition(i)).getItemName());
		}
	}
}
