package com.talvitix.free.framework.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * This is the main base list fragment class; it takes part in the option menu of its activity.
 */
public class BaseListFragment extends ListFragment {
    /**
     * True only between onResume and onPause, as BaseActivity's isActivityAlive.
     */
    private boolean isFragmentAlive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentAlive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentAlive = false;
    }

    protected boolean isFragmentAlive() {
        return isFragmentAlive;
    }
}
