package com.talvitix.free.diffuser.ui.activity;

import android.os.Bundle;

import com.talvitix.free.framework.ui.activity.BaseActivity;

/**
 * Base of the app's screens. Each one sets its Toolbar as the support action bar before it calls
 * super.onCreate, which enables the toolbar's home button.
 */
public class DiffuserBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
