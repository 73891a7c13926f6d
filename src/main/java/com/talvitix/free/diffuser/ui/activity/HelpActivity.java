/*
 * Shows the help screen with its own toolbar, whose home button closes the screen; the layout and
 * toolbar are set up before the base onCreate, which turns that button on.
 */
package com.talvitix.free.diffuser.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;

/**
 * Explains the tabs, the row menu, the diffuse button, the widget and the settings.
 */
public class HelpActivity extends DiffuserBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);

		Toolbar toolBar = (Toolbar) findViewById(R.id.app_toolbar);
		toolBar.setTitle(R.string.title_help);
		// Never reports right-to-left, so the arrow always points left whatever the locale.
		toolBar.setNavigationIcon(new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		});
		setSupportActionBar(toolBar);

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
