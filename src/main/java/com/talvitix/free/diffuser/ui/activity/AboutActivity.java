/*
 * Shows the About screen with four tappable rows and a back-arrow toolbar. onCreate wires each row
 * to this activity as click listener, and onClick dispatches on the row's view id: open the app
 * details screen, start the upgrade flow, open the community page, or send feedback titled with
 * the app name and version. Tapping the toolbar's home icon finishes the activity.
 */
package com.talvitix.free.diffuser.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.framework.utils.UiUtils;

public class AboutActivity extends DiffuserBaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);

		Toolbar toolBar = (Toolbar) findViewById(R.id.app_toolbar);
		toolBar.setTitle(R.string.title_about);

		// Forcing isLayoutRtl to false keeps the arrow drawn in left-to-right orientation whatever
		// the device's layout direction.
		final DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		};
		toolBar.setNavigationIcon(drawerArrow);
		setSupportActionBar(toolBar);

		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_upgrade).setOnClickListener(this);
		findViewById(R.id.rl_join_us).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);

		// The base onCreate runs only after the layout, toolbar and listeners are in place.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rows are matched by view id, so each case must match an id registered in onCreate; any
		// other view falls through to default and does nothing.
		case R.id.rl_about:
			startActivity(new Intent(this, AboutAppActivity.class));
			break;
		case R.id.rl_upgrade:
			AppUtils.upgradeToPro(this);
			break;
		case R.id.rl_join_us:
			UiUtils.joinUsOnFacebook(this);
			break;
		case R.id.rl_feedback:
			sendFeedback();
			break;
		default:
			break;
		}
	}

	private void sendFeedback() {
		String title = AppUtils.getAppNameAndVersion(this);
		UiUtils.sendFeedback(this, title);
	}
}
