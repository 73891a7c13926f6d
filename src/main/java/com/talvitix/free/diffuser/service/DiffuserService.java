/*
 * A sticky service that polls at a set interval for running processes whose names match a stored
 * diffused app. For each match with notifications enabled, it shows a notification by sending a
 * message to its handler. Each start registers the broadcast receiver, binds to the application,
 * reads the interval index from preferences and restarts polling. Pause and resume stop and
 * restart polling, and destroy stops it and unregisters the receiver. The interval and the state
 * values are public static fields.
 */
package com.talvitix.free.diffuser.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.diffuser.utils.LogUtils;

import java.util.List;

public class DiffuserService extends Service {

	private static final String TAG = DiffuserService.class.getSimpleName();

	/**
	 * Poll interval in milliseconds, 15000 by default, reset from the preference index on each
	 * start.
	 */
	public static int SERVICE_NOTIFY_DURATION = 15 * 1000;

	/**
	 * This class itself never reads or writes this field or the next one.
	 */
	public static int SERVICE_STATE = DiffuserConstant.STATE_PAUSED;
	public static int APP_RUNNING_STATE = 0;

	private DiffuserTable diffuserTable = null;
	private ServiceBinder mServiceBinder = null;

	/**
	 * Binder returned by onBind, so a bound caller gets this service instance and can call onPause
	 * or onResume on it.
	 */
	public class ServiceBinder extends Binder {

		public DiffuserService getServiceInstance() {
			return DiffuserService.this;
		}
	}

	/**
	 * Each polling pass checks every running process name against every diffused app's package
	 * name, then schedules itself again after the current interval. It returns early without
	 * rescheduling when there are no diffused apps, so polling stops until the next start or
	 * resume.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			LogUtils.LogD(TAG, "(++) DiffuserService -> mRunnable.run()");

			List<AppModel> appList = diffuserTable.getDiffusedApps();
			if (appList == null || appList.size() == 0) {
				return;
			}

			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

			for (int i = 0; i < procInfos.size(); i++) {

				for (int j = 0; j < appList.size(); j++) {

					// Matching uses the exact process name, so a process whose name adds a suffix
					// such as ":remote" to the package name does not match.
					if (appList.get(j).getPackageName().equals(procInfos.get(i).processName)) {

						if (appList.get(j).isNotificationEnabled()) {
							// STATE_RUNNING is the only state that handleMessage acts on.
							notifyDiffusedAppRunningState(DiffuserConstant.STATE_RUNNING, appList.get(j));
							LogUtils.LogD(TAG, "Running background diffused app: " + procInfos.get(i).processName);
						} else {
							LogUtils.LogD(TAG, "***Ignoring notification for "
									+ appList.get(j).getPackageName() + "***");
						}
					}
				}
			}

			mHandler.postDelayed(mRunnable, SERVICE_NOTIFY_DURATION);
			LogUtils.LogD(TAG, "(--) DiffuserService -> mRunnable.run()");
		}
	};

	/**
	 * The handler is bound to the looper of the thread that builds the service, so poll passes and
	 * notifications run on that thread. Returning false lets the handler's own empty handleMessage
	 * run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			int appState = msg.what;
			// Every message sent in this class carries the Bundle built in
			// notifyDiffusedAppRunningState, with both names under these keys.
			Bundle data = (Bundle) msg.obj;
			String appName = data.getString(DiffuserConstant.EXTRA_APP_NAME);
			String pckgName = data.getString(DiffuserConstant.EXTRA_PCKG_NAME);

			if (DiffuserConstant.STATE_RUNNING == appState) {

				AppUtils.showNotification(appName, pckgName);
			}
			return false;
		}
	});

	@Override
	public void onCreate() {

		super.onCreate();

		// Built once for each service instance and read on every polling pass.
		diffuserTable = new DiffuserTable(DiffuserApplication.getInstance());
		mServiceBinder = new ServiceBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogUtils.LogD(TAG, "(++) DiffuserService -> onStartCommand");

		AppUtils.registerBroadcastReceiver();
		AppUtils.bindServiceToApplication();

		// A missing preference reads as index 0, which sets a 5-second interval.
		int index = new DiffuserSharedPreference(this).getInt(DiffuserConstant.NOTIFICATION_THRESHOLD);
		updateNotificationThreshold(index);
		LogUtils.LogD(TAG, "SERVICE_NOTIFY_DURATION = " + SERVICE_NOTIFY_DURATION);
		// Pending callbacks are removed first, so repeated starts keep a single polling chain.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, SERVICE_NOTIFY_DURATION);

		LogUtils.LogD(TAG, "(--) DiffuserService -> onStartCommand");
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	public void onPause() {
		LogUtils.LogD(TAG, "(++) DiffuserService -> onPause");
		mHandler.removeCallbacks(mRunnable);
		LogUtils.LogD(TAG, "(--) DiffuserService -> onPause");
	}

	public void onResume() {
		LogUtils.LogD(TAG, "(++) DiffuserService -> onResume");
		// Polling restarts one full interval after the resume call.
		mHandler.postDelayed(mRunnable, SERVICE_NOTIFY_DURATION);
		LogUtils.LogD(TAG, "(--) DiffuserService -> onResume");
	}

	@Override
	public void onDestroy() {

		LogUtils.LogD(TAG, "(++) DiffuserService -> onDestroy");

		super.onDestroy();

		mHandler.removeCallbacks(mRunnable);
		AppUtils.unregisterBroadcastReceiver();

		LogUtils.LogD(TAG, "(--) DiffuserService -> onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceBinder;
	}

	/**
	 * Maps a preference index from 0 to 9 onto the poll interval. Index 4 gives 30 * 1000 = 30000
	 * ms, and index 9 gives 5 * 60 * 1000 = 300000 ms. Any other index leaves the current value as
	 * it is. Since the field is static, a change reaches a running service at its next reschedule.
	 */
	public static void updateNotificationThreshold(int index) {

		LogUtils.LogD(TAG, "(++) DiffuserService -> updateNotificationThreshold");

		LogUtils.LogD(TAG, "Old SERVICE_NOTIFY_DURATION = " + SERVICE_NOTIFY_DURATION);
		switch (index) {

			case 0:
				SERVICE_NOTIFY_DURATION = 5 * 1000;
				break;

			case 1:
				SERVICE_NOTIFY_DURATION = 10 * 1000;
				break;

			case 2:
				SERVICE_NOTIFY_DURATION = 15 * 1000;
				break;

			case 3:
				SERVICE_NOTIFY_DURATION = 20 * 1000;
				break;

			case 4:
				SERVICE_NOTIFY_DURATION = 30 * 1000;
				break;

			case 5:
				SERVICE_NOTIFY_DURATION = 45 * 1000;
				break;

			case 6:
				SERVICE_NOTIFY_DURATION = 1 * 60 * 1000;
				break;

			case 7:
				SERVICE_NOTIFY_DURATION = 2 * 60 * 1000;
				break;

			case 8:
				SERVICE_NOTIFY_DURATION = 3 * 60 * 1000;
				break;

			case 9:
				SERVICE_NOTIFY_DURATION = 5 * 60 * 1000;
				break;

			default:
				break;
		}
		LogUtils.LogD(TAG, "New SERVICE_NOTIFY_DURATION = " + SERVICE_NOTIFY_DURATION);
		LogUtils.LogD(TAG, "(--) DiffuserService -> updateNotificationThreshold");
	}

	private void notifyDiffusedAppRunningState(int state, AppModel model) {

		LogUtils.LogD(TAG, "(++) DiffuserService -> notifyDiffusedAppRunningState");

		// Message.obtain takes a message from the pool. The state goes in what, and the app and
		// package names travel in a Bundle in obj.
		Message msg = Message.obtain();
		msg.what = state;
		Bundle data = new Bundle();
		data.putString(DiffuserConstant.EXTRA_APP_NAME, model.getAppName());
		data.putString(DiffuserConstant.EXTRA_PCKG_NAME, model.getPackageName());
		msg.obj = data;
		mHandler.sendMessage(msg);

		LogUtils.LogD(TAG, "(--) DiffuserService -> notifyDiffusedAppRunningState");
	}
}
