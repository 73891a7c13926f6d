/*
 * Shows the about screen: it puts up its layout and toolbar, writes the app's name and version
 * into the name field, and lets the toolbar's home button close the screen.
 */
package com.talvitix.free.diffuser.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;
import com.talvitix.free.diffuser.utils.AppUtils;

/**
 * Shows the app's name, its version and what it does.
 */
public class AboutAppActivity extends DiffuserBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_app);

		Toolbar toolBar = (Toolbar) findViewById(R.id.app_toolbar);
		toolBar.setTitle(R.string.title_about);
		toolBar.setNavigationIcon(new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		});
		setSupportActionBar(toolBar);

		TextView txtAppName = (TextView) findViewById(R.id.txt_app_name);
		txtAppName.setText(AppUtils.getAppNameAndVersion(this));

		// Called last because the base onCreate enables the home button on the support action bar,
		// and that bar is only this toolbar once it has been set above.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
