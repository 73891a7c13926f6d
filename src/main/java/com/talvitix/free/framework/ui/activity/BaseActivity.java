package com.talvitix.free.framework.ui.activity;

import android.support.v7.app.ActionBarActivity;

import com.talvitix.free.framework.utils.UiUtils;

/**
 * This is the main base activity class, everything which is related to UI is implemented here.
 */

public class BaseActivity extends ActionBarActivity {
    /**
     * True only between onResume and onPause, so callers can skip UI work while the activity is
     * not in the foreground.
     */
    private boolean isActivityAlive = false;

    @Override
    protected void onResume() {
        super.onResume();
        isActivityAlive = true;
        // Runs after the flag is set, so overrides already see isActivityAlive() return true.
        loadSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityAlive = false;
    }

    protected boolean isActivityAlive() {
        return isActivityAlive;
    }

    /**
     * This method is invoked from onResume. It will give you a chance to
     * initialize your variables and also restore states here.
     */
    protected void loadSettings() {

    }

    /**
     * This method will show global progress bar.
     */
    public void showProgress() {
        UiUtils.showProgressDialog(this);
    }

    /**
     * This method will dismiss global progress bar.
     */
    public void dismissProgress() {
        UiUtils.dismissProgressDialog();
    }
}
