/*
 * Hosts the main pager of app lists, the navigation drawer and a floating diffuse button. The
 * button is shown and clickable only while page 0 is current. Drawer callbacks and page changes
 * animate it out or in and detach or reattach its click listener, both keyed on mLastPageIndex. A
 * click loads the diffused apps and, if there are any, shows progress and starts a one-touch
 * diffuse through the AdbUtils singleton, which reports back through onOneTouchDiffused. Pages
 * register AppListUpdateListeners here, and broadcastAppListUpdated fans a change out to all of
 * them.
 */
package com.talvitix.free.diffuser.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.intf.AppListUpdateListener;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.model.DrawerItem;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.ui.adapter.DrawerListAdapter;
import com.talvitix.free.diffuser.ui.adapter.FragmentSwitchPagerAdapter;
import com.talvitix.free.diffuser.ui.widget.ActionBarDrawerToggle;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends DiffuserBaseActivity implements 
										View.OnClickListener,
										ViewPager.OnPageChangeListener, 
										AdbUtils.OnOneTouchDiffuserListener {
	
	private final String TAG = MainActivity.class.getSimpleName();
	
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private DrawerArrowDrawable drawerArrow;
	private ViewPager mViewPager;
	private Button btnDiffuse;
	/**
	 * Index of the currently selected pager page, starting at 0. It gates the button animations in
	 * both the drawer callbacks and onPageSelected.
	 */
	private int mLastPageIndex;
	/**
	 * Created lazily on first registration, so it stays null until some listener registers.
	 */
	private ArrayList<AppListUpdateListener> mAppListUpdateListenerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		AdbUtils.getInstance().setOnOneTouchDiffuserListener(this);

		// setup view pager
		mViewPager = (ViewPager) findViewById(R.id.pager_content);
		FragmentSwitchPagerAdapter switchPagerAdapter = new FragmentSwitchPagerAdapter(
				this, getSupportFragmentManager());
		mViewPager.setAdapter(switchPagerAdapter);
		// Keeps up to three pages on each side of the current one alive instead of destroying
		// them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);

		// setup Tab Indicator
		PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		tabStrip.setTextSpacing(100);
		tabStrip.setTabIndicatorColor(getResources().getColor(R.color.color_accent));
		tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		btnDiffuse = (Button) findViewById(R.id.btn_diffuse);
		btnDiffuse.setOnClickListener(this);
		
		Toolbar toolBar = (Toolbar) findViewById(R.id.app_toolbar);
		setSupportActionBar(toolBar);
				
		// setup drawer layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navdrawer);

		drawerArrow = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		};
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				drawerArrow, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				MainActivity.this.invalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
				if (mLastPageIndex <= 0) {
					Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fab_zoom_in_anim);
					anim.setFillEnabled(true);
					anim.setFillAfter(true);
					btnDiffuse.setAnimation(anim);
					anim.start();
					
					btnDiffuse.setOnClickListener(MainActivity.this);
				}
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				MainActivity.this.invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				if (mLastPageIndex <= 0) {
					Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fab_zoom_out_anim);
					anim.setFillEnabled(true);
					anim.setFillAfter(true);
					btnDiffuse.setAnimation(anim);
					anim.start();
					
					// Removing the listener stops taps on the button while it is hidden behind the
					// open drawer.
					btnDiffuse.setOnClickListener(null);
				}
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		DrawerItem settings = new DrawerItem(R.string.drawer_setting,
				R.drawable.ic_action_settings);
		DrawerItem help = new DrawerItem(R.string.drawer_help,
				R.drawable.ic_action_help);
		DrawerItem share = new DrawerItem(R.string.drawer_share,
				R.drawable.ic_action_share);
		DrawerItem rate = new DrawerItem(R.string.drawer_like,
				R.drawable.ic_action_good);
		DrawerItem about = new DrawerItem(R.string.drawer_about,
				R.drawable.ic_action_about);

		ArrayList<DrawerItem> settingList = new ArrayList<DrawerItem>();
		settingList.add(settings);
		settingList.add(help);
		settingList.add(share);
		settingList.add(rate);
		settingList.add(about);

		DrawerListAdapter settingsListAdapter = new DrawerListAdapter(this,
				settingList);
		mDrawerList.setAdapter(settingsListAdapter);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order in which items were added to settingList, so
				// reordering that list requires updating these cases.
				switch (position) {
				case 0:// Settings
					startActivity(new Intent(MainActivity.this,
							SettingsActivity.class));
					break;
				case 1:// Help
					startActivity(new Intent(MainActivity.this,
							HelpActivity.class));
					break;
				case 2:// Share
					mDrawerLayout.closeDrawer(Gravity.START);
					UiUtils.shareApp(MainActivity.this, 
										getString(R.string.share_title), 
										getString(R.string.share_message));
					break;
				case 3:// Rate
					mDrawerLayout.closeDrawer(Gravity.START);
					UiUtils.rateApp(MainActivity.this, 
										getString(R.string.rate_message));
					break;
				case 4:// About
					startActivity(new Intent(MainActivity.this,
							AboutActivity.class));
					break;
				default:
					break;
				}
			}

		});
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon toggles the drawer, and the item is still passed to the base class
		// afterwards.
		if(item.getItemId() == android.R.id.home) {
			if(mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void loadSettings() {
		LogUtils.LogD(TAG, "(++)loadSettings");
		// Base settings load first; afterwards the service is started only when the stored
		// START_DIFFUSER_SERVICE flag is true.
		super.loadSettings();
		//start the service
		DiffuserSharedPreference diffuserSettings = new DiffuserSharedPreference(MainActivity.this);
		if(diffuserSettings.getBoolean(DiffuserConstant.START_DIFFUSER_SERVICE)) {
			LogUtils.LogD(TAG, "*** starting service***");
			AppUtils.startService();
		}
		LogUtils.LogD(TAG, "(--)loadSettings");
	}
	
	/**
	 * Lazily creates the list and ignores a listener already present, so registering the same page
	 * twice still notifies it once per broadcast.
	 */
	public void registerAppListUpdateListener(AppListUpdateListener listener) {
		if(mAppListUpdateListenerList == null) {
			mAppListUpdateListenerList = new ArrayList<AppListUpdateListener>();
		}
		if(!mAppListUpdateListenerList.contains(listener)) {
			mAppListUpdateListenerList.add(listener);
		}
	}
	
	public void showInstalledAppsFragment() {
		// Switches to page 1 with smooth scrolling, which also triggers onPageSelected and hides
		// the diffuse button.
		mViewPager.setCurrentItem(1, true);
	}

	@Override
	public void onClick(View v) {
		diffuseApps();
	}
	
	private void diffuseApps() {
		List<AppModel> diffuseList = new 
				DiffuserTable(DiffuserApplication.getInstance()).getAppList(AppModel.APP_TYPE_DIFFUSED);
		// With a null or empty diffused list nothing happens, so no progress indicator is left
		// waiting for a callback that never comes.
		if(diffuseList != null && diffuseList.size() != 0) {
			showProgress();
			// Registered again here, as the widget or the event service may have taken the listener.
			AdbUtils.getInstance().setOnOneTouchDiffuserListener(this);
			AdbUtils.getInstance().doOneTouchDiffuse(this);
		}
	}
	
	/**
	 * Notifies listeners in registration order. When nothing has registered yet, the list is null
	 * and the call is a no-op.
	 */
	public void broadcastAppListUpdated() {
		if(mAppListUpdateListenerList != null) {
			for(int i = 0; i < mAppListUpdateListenerList.size(); i++) {
				mAppListUpdateListenerList.get(i).onAppListUpdated();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// Animations run only when leaving page 0 or 1. For example, 0→1 hides the button, 1→2
		// changes nothing, 2→1 is skipped because the last index is 2 (the button stays hidden),
		// and 1→0 shows it again.
		if (mLastPageIndex < 2) {
			if(position == 0) {
				Animation anim = AnimationUtils.makeInChildBottomAnimation(this);
				anim.setFillEnabled(true);
				anim.setFillAfter(true);
				anim.setDuration(150);
				btnDiffuse.setAnimation(anim);
				anim.start();
				
				btnDiffuse.setOnClickListener(MainActivity.this);
				
			} else if(position == 1) {
				Animation anim = AnimationUtils.makeOutAnimation(this, true);
				anim.setFillEnabled(true);
				anim.setFillAfter(true);
				anim.setDuration(200);
				btnDiffuse.setAnimation(anim);
				anim.start();
				
				btnDiffuse.setOnClickListener(null);
			}
		}
		// Recorded after the checks, so the next call compares against the page being left.
		mLastPageIndex = position;
	}
	
	@Override
	public void onOneTouchDiffused(String title, boolean isSuccess) {
		dismissProgress();
		if(isSuccess) {
			UiUtils.showToast(MainActivity.this, title);
		} else {
			// A failure is shown as a dialog only when isActivityAlive reports true; otherwise it
			// falls back to a toast.
			if(isActivityAlive()) {
				UiUtils.showDialog(MainActivity.this, title);
			} else {
				UiUtils.showToast(MainActivity.this, title);
			}
		}
	}
}
