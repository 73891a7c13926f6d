/*
 * Supplies three pages for a view pager: diffused apps at position 0, installed apps at 1 and
 * protected apps at 2. Each fragment is fetched once and cached in its field, and every getItem
 * call registers the returned fragment with the parent activity as an app list update listener, so
 * each page built through it hears the broadcasts made when lists change.
 */
package com.talvitix.free.diffuser.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.fragment.DiffusedAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.DiffuserBaseFragment;
import com.talvitix.free.diffuser.ui.fragment.InstalledAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.ProtectedAppsFragment;

public class FragmentSwitchPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Fixed page count; getItem and getPageTitle handle positions 0 to 2.
	 */
	private final int MAX_FRAGMENT_COUNT = 3;
	
	private DiffusedAppsFragment mDiffusedAppsFragment = null;
	private InstalledAppsFragment mInstalledAppsFragment = null;
	private ProtectedAppsFragment mProtectedAppsFragment = null;
	private DiffuserBaseFragment mFragmentToReturn = null;
	private MainActivity mParentActivity = null;
	
	public FragmentSwitchPagerAdapter(MainActivity parentActivity, FragmentManager fm) {
		super(fm);
		mParentActivity = parentActivity;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			if (mDiffusedAppsFragment == null)
				mDiffusedAppsFragment = DiffusedAppsFragment.getInstance();
			mFragmentToReturn = mDiffusedAppsFragment;
			break;
		case 1:
			if (mInstalledAppsFragment == null)
				mInstalledAppsFragment = InstalledAppsFragment.getInstance();
			mFragmentToReturn = mInstalledAppsFragment;
			break;
		case 2:
			if (mProtectedAppsFragment == null)
				mProtectedAppsFragment = ProtectedAppsFragment.getInstance();
			mFragmentToReturn = mProtectedAppsFragment;
			break;
		}
		
		// Registration runs on every call, including repeat calls that return a cached fragment.
		mParentActivity.registerAppListUpdateListener(mFragmentToReturn);
		return mFragmentToReturn;
	}

	@Override
	public int getCount() {
		return MAX_FRAGMENT_COUNT;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	       // Titles come from each fragment class's getInstance rather than the cached fields; any
	       // other position falls back to the superclass title.
	       if (position == 0)
	            return DiffusedAppsFragment.getInstance().getTitle();
	       else if (position == 1)
	            return InstalledAppsFragment.getInstance().getTitle();
	       else if (position == 2)
	            return ProtectedAppsFragment.getInstance().getTitle();
	       else
	            return super.getPageTitle(position);
	}
}
