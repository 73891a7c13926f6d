/*
 * Loads the installed applications on a background thread and returns them as AppModel objects
 * sorted by app name. loadInBackground builds one model per installed package except this app,
 * adds its requested permissions and label, passes the list to DiffuserTable, then sorts it. The
 * last result is cached in mApps: onStartLoading redelivers it at once and reloads only when
 * content has changed or nothing is cached yet, and onReset drops the cache.
 */
package com.talvitix.free.diffuser.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListLoader extends AsyncTaskLoader<List<AppModel>> {
    private static final String TAG = AppListLoader.class.getSimpleName();

	/**
	 * Compares app names with a Collator for the default locale, so the order follows that
	 * locale's rules instead of raw character codes.
	 */
	private static final Comparator<AppModel> ALPHA_COMPARATOR = new Comparator<AppModel>() {
		private final Collator sCollator = Collator.getInstance();

		@Override
		public int compare(AppModel object1, AppModel object2) {
			return sCollator.compare(object1.getAppName(), object2.getAppName());
		}
	};

	private List<AppModel> mApps = null;

	public final PackageManager mPm;
	
	private DiffuserTable diffuserTable;

	public AppListLoader(Context ctx) {
		super(ctx);
		mPm = getContext().getPackageManager();
		
		DiffuserApplication dApp = (DiffuserApplication) ctx.getApplicationContext();
		diffuserTable = new DiffuserTable(dApp);
	}

	@Override
	public List<AppModel> loadInBackground() {
		List<AppModel> entries = new ArrayList<>();
		List<ApplicationInfo> installedApps = mPm
				.getInstalledApplications(0);

		// The list is sized for every installed app, though skipping this app and failed lookups
		// can leave it shorter.
		entries = new ArrayList<>(installedApps.size());
		
		for (int i = 0; i < installedApps.size(); i++) {
			// Skip this application itself
			if (getContext().getPackageName().equalsIgnoreCase(
					installedApps.get(i).packageName)) {
				continue;
			}

			PackageInfo pInfo = null;
			try {
				// A second lookup is needed because ApplicationInfo has no requested permissions;
				// GET_PERMISSIONS fills PackageInfo.requestedPermissions for AppModel.
				pInfo = getContext()
						.getPackageManager()
						.getPackageInfo(installedApps.get(i).packageName,
								PackageManager.GET_PERMISSIONS);
			} catch (PackageManager.NameNotFoundException e) {
				// Uninstalled since it was listed: skip it.
				e.printStackTrace();
				continue;
			}

			AppModel entry = new AppModel(this, pInfo);
			entry.loadLabel(getContext());

			entries.add(entry);
			Log.d(TAG, entry.getAppName() + " SYSTEM APP? "	+ entry.isSystemApp());
		}
		
		// The table gets the list before the sort, so it is in the order getInstalledApplications
		// returned.
		diffuserTable.addAllApps(entries);
		
		Collections.sort(entries, ALPHA_COMPARATOR);

		return entries;
	}

	@Override
	public void deliverResult(List<AppModel> apps) {
		// A non-null result that arrives after a reset is released and dropped, not cached.
		if (isReset()) {
			if (apps != null) {
				releaseResources(apps);
				return;
			}
		}

		List<AppModel> oldApps = mApps;
		mApps = apps;

		// The result is cached even while stopped, and onStartLoading delivers it later.
		if (isStarted()) {
			super.deliverResult(apps);
		}

		if (oldApps != null) {
			if (oldApps != apps) {
				releaseResources(oldApps);
			}
		}
	}

	@Override
	protected void onStartLoading() {

		if (mApps != null) {
			deliverResult(mApps);
		}

		if (takeContentChanged()) {
			forceLoad();
		} else if (mApps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();

		if (mApps != null) {
			releaseResources(mApps);
			mApps = null;
		}
	}

	@Override
	public void onCanceled(List<AppModel> apps) {
		super.onCanceled(apps);

		releaseResources(apps);
	}

	private void releaseResources(List<AppModel> apps) {

	}

	@Override
	public void forceLoad() {
		super.forceLoad();
	}

}
