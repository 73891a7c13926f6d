/*
 * Keeps the app table in step with package installs and removals. For an added package it loads
 * the package info with its permissions, builds a model with the app's label and adds or updates
 * it in the table. For a removed package it builds a model from the package name alone and removes
 * it from the table. Events for this app's own package are skipped.
 */
package com.talvitix.free.diffuser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.utils.LogUtils;

public class PackageEventReceiver extends BroadcastReceiver {

	private final String TAG = PackageEventReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtils.LogD(TAG, "(++) PackageEventReceiver");

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
				|| intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

			LogUtils.LogD(TAG, "DiffuserBroadcastReceiver -> " + intent.getAction());

			DiffuserTable table = new DiffuserTable(DiffuserApplication.getInstance());

			// The data URI has the form package:name. For example, package:com.example.app leaves
			// com.example.app once the prefix is stripped.
			String pckgName = intent.getData().toString();

			if (pckgName.startsWith("package:")) {
				pckgName = pckgName.replace("package:", "");
			}

			// Ignore action from Diffuser app
			if (!pckgName.equalsIgnoreCase(context.getPackageName())) {

				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
						|| intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {

					LogUtils.LogD(TAG, "DiffuserBroadcastReceiver -> ACTION_PACKAGE_ADDED | ACTION_PACKAGE_CHANGED");

					PackageInfo pInfo = null;
					// If the package is gone by the time this runs, pInfo stays null and nothing
					// is added.
					try {
						pInfo = context.getPackageManager().getPackageInfo(pckgName, PackageManager.GET_PERMISSIONS);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (null != pInfo) {
						AppModel appModel = new AppModel(null, pInfo);
						// The label is loaded here because the model built from PackageInfo is
						// passed a null first argument.
						appModel.loadLabel(context);
						table.addOrUpdateApp(appModel);
					} else {
						LogUtils.LogD(TAG, "PackageInfo == NULL");
					}
				} else {
					// Under the outer check, this branch is reached only for
					// ACTION_PACKAGE_REMOVED. A model holding just the package name is what the
					// removal call is given.
					LogUtils.LogD(TAG, "DiffuserBroadcastReceiver -> ACTION_PACKAGE_REMOVED");
					AppModel appModel = new AppModel(pckgName);
					table.removeApp(appModel);
				}
			} else {

				LogUtils.LogD(TAG, "***Event occured for Diffuser app, so ignoring it***");
			}
		}

		LogUtils.LogD(TAG, "(--) PackageEventReceiver");
	}
}
