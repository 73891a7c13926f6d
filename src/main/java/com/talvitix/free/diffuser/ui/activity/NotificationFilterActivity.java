/*
 * Lists the apps stored as diffused, each in a notification-filter row, under a back-arrow
 * toolbar. The apps are read from DiffuserTable once in onCreate and handed to
 * NotificationFilterAdapter. A title text view is shown only when the adapter holds no rows, and
 * tapping home finishes the activity.
 */
package com.talvitix.free.diffuser.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.ui.adapter.NotificationFilterAdapter;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;

import java.util.List;

public class NotificationFilterActivity extends DiffuserBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notification_filter);
		
		Toolbar toolBar = (Toolbar) findViewById(R.id.app_toolbar);
		toolBar.setTitle(R.string.title_notification_filter);

		// Forcing isLayoutRtl to false keeps the arrow in left-to-right orientation regardless of
		// locale.
		final DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		};
		toolBar.setNavigationIcon(drawerArrow);
		setSupportActionBar(toolBar);
		
		TextView txtNoApps = (TextView) findViewById(R.id.txt_app_pckg_title);
		
		// The list is read synchronously on the UI thread once per creation, so it reflects the
		// table only as of that moment.
		List<AppModel> appList = 
				new DiffuserTable(DiffuserApplication.getInstance()).getDiffusedApps();
		ListView listItems = (ListView) findViewById(R.id.lst_notification_filter_apps);
		NotificationFilterAdapter adapter = new NotificationFilterAdapter(this, appList);
		listItems.setAdapter(adapter);
		// Visibility follows the adapter's count rather than the list, so the text appears exactly
		// when no rows are displayed.
		if(adapter.getCount() > 0) {
			txtNoApps.setVisibility(View.GONE);
		} else {
			txtNoApps.setVisibility(View.VISIBLE);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen, and the item still goes to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
