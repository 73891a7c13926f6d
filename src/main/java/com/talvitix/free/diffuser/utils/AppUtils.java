/*
 * Holds process-wide static state that ties the app's pieces together: a screen on/off broadcast
 * receiver, a started and bound DiffuserService, and status-bar notifications keyed by package
 * name. Register, start, stop, pause and resume are guarded by state flags stored on
 * DiffuserBroadcastReceiver and DiffuserService, so repeated calls do nothing. Binding stores the
 * service instance that pauseService and resumeService call into. showNotification assigns each
 * package an id from a counter and records it in a map, and dismissNotification uses that map to
 * cancel the notification. A few helpers for sharing, the store page and the version label
 * complete the class.
 */
package com.talvitix.free.diffuser.utils;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.receiver.DiffuserBroadcastReceiver;
import com.talvitix.free.diffuser.service.DiffuserEventService;
import com.talvitix.free.diffuser.service.DiffuserService;
import com.talvitix.free.framework.utils.NotificationUtils;
import com.talvitix.free.framework.utils.UiUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();
	/**
	 * Supplies notification ids; incrementAndGet starts at 1, so an issued id is never INVALID_ID
	 * (-1).
	 */
	private static final AtomicInteger ATOMIC_INTEGER = new AtomicInteger();
	private static final int INVALID_ID = -1;
	/**
	 * Maps a package name to the id its notification was posted with. An entry present means a
	 * notification is considered showing for that package.
	 */
	private static final HashMap<String, Integer> notificationMap = new HashMap<String, Integer>(); 
	private static final DiffuserBroadcastReceiver broadcastReceiver = new DiffuserBroadcastReceiver();
	/**
	 * Built when the class loads, so DiffuserApplication.getInstance() must already return the
	 * application by then.
	 */
	private static final Intent serviceIntent = new Intent(DiffuserApplication.getInstance(), DiffuserService.class);
	/**
	 * Set on connect. Until then it is null, and pauseService and resumeService only flip the
	 * state flag.
	 */
	private static DiffuserService serviceInstance = null;
	
	private static ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.LogD(TAG, "(++) onServiceDisconnected");
			LogUtils.LogD(TAG, "Service disconnected!");
			LogUtils.LogD(TAG, "(--) onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.LogD(TAG, "(++) onServiceConnected");
			// The binder is cast to DiffuserService.ServiceBinder, so this connection only suits
			// that service's own binder.
			serviceInstance = ((DiffuserService.ServiceBinder) service).getServiceInstance();
			if(serviceInstance != null) {
				LogUtils.LogD(TAG, "Service binded successfully!"); 
			} else {
				LogUtils.LogD(TAG, "Service binding failed!!!"); 
			}
			LogUtils.LogD(TAG, "(--) onServiceConnected");
		}
	};
	
	public static void registerBroadcastReceiver() {
		LogUtils.LogD(TAG, "(++) registerBroadcastReceiver");
		// The flag guard keeps the same receiver from being registered twice; Android throws
		// IllegalArgumentException when an unregistered receiver is unregistered.
		if(DiffuserBroadcastReceiver.BROADCAST_STATE == DiffuserConstant.STATE_UNREGISTERED) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			DiffuserApplication.getInstance().registerReceiver(broadcastReceiver, filter);
			DiffuserBroadcastReceiver.BROADCAST_STATE = DiffuserConstant.STATE_REGISTERED;
			LogUtils.LogD(TAG, "***registered BroadcastReceiver***");
		} else {
			LogUtils.LogD(TAG, "already registered BroadcastReceiver");
		}
		LogUtils.LogD(TAG, "(--) registerBroadcastReceiver");
	}
	
	public static void unregisterBroadcastReceiver() {
		LogUtils.LogD(TAG, "(++) unregisterBroadcastReceiver");
		if(DiffuserBroadcastReceiver.BROADCAST_STATE == DiffuserConstant.STATE_REGISTERED) {
			DiffuserApplication.getInstance().unregisterReceiver(broadcastReceiver);
			DiffuserBroadcastReceiver.BROADCAST_STATE = DiffuserConstant.STATE_UNREGISTERED;
			LogUtils.LogD(TAG, "***unregistered BroadcastReceiver***");
		} else {
			LogUtils.LogD(TAG, "already unregistered BroadcastReceiver");
		}
		LogUtils.LogD(TAG, "(--) unregisterBroadcastReceiver");
	}
	
	public static void reRegisterBroadcastReceiver() {
		LogUtils.LogD(TAG, "(++) reRegisterBroadcastReceiver");
		// Unregistering first guarantees a fresh registration, even if the receiver was already
		// registered.
		unregisterBroadcastReceiver();
		registerBroadcastReceiver();
		LogUtils.LogD(TAG, "(--) reRegisterBroadcastReceiver");
	}
	
	public static void startService() {
		LogUtils.LogD(TAG, "(++) startService");
		// Proceeds only from STATE_PAUSED. pauseService and unbindServiceToApplication both leave
		// that state, so this also runs after a pause.
		if(DiffuserService.SERVICE_STATE == DiffuserConstant.STATE_PAUSED) {
			DiffuserApplication.getInstance().startService(serviceIntent);
			LogUtils.LogD(TAG, "***started Service***");
			bindServiceToApplication();
		} else {
			LogUtils.LogD(TAG, "already started Service");
		}
		LogUtils.LogD(TAG, "(--) startService");
	}
	
	public static void bindServiceToApplication() {
		LogUtils.LogD(TAG, "(++) bindServiceToApplication");
		// Sets RUNNING before binding; BIND_AUTO_CREATE creates the service if it does not exist
		// yet.
		DiffuserService.SERVICE_STATE = DiffuserConstant.STATE_RUNNING;
		DiffuserApplication.getInstance().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		LogUtils.LogD(TAG, "(--) bindServiceToApplication");
	}
	
	public static void unbindServiceToApplication() {
		LogUtils.LogD(TAG, "(++) unbindServiceToApplication");
		// The state becomes PAUSED even when unbinding throws, for example if the connection was
		// never bound.
		DiffuserService.SERVICE_STATE = DiffuserConstant.STATE_PAUSED;
		try {
			DiffuserApplication.getInstance().unbindService(mServiceConnection);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		LogUtils.LogD(TAG, "(--) unbindServiceToApplication");
	}
	
	public static void stopService() {
		LogUtils.LogD(TAG, "(++) stopService");
		// Proceeds only from STATE_RUNNING; stopping and unbinding then leave the state at PAUSED.
		if(DiffuserService.SERVICE_STATE == DiffuserConstant.STATE_RUNNING) {
			DiffuserApplication.getInstance().stopService(serviceIntent);
			LogUtils.LogD(TAG, "***stopped Service***");
			unbindServiceToApplication();
		} else {
			LogUtils.LogD(TAG, "already stopped Service");
		}
		LogUtils.LogD(TAG, "(--) stopService");
	}
	
	public static void pauseService() {
		LogUtils.LogD(TAG, "(++) pauseService");
		if(DiffuserService.SERVICE_STATE == DiffuserConstant.STATE_RUNNING) {
			// Pausing changes the flag and notifies the bound instance; it neither stops nor
			// unbinds the service.
			DiffuserService.SERVICE_STATE = DiffuserConstant.STATE_PAUSED;
			if (serviceInstance != null) {
				serviceInstance.onPause();
			}
			LogUtils.LogD(TAG, "***paused Service***");
		} else {
			LogUtils.LogD(TAG, "already paused Service");
		}
		LogUtils.LogD(TAG, "(--) pauseService");
	}
	
	public static void resumeService() {
		LogUtils.LogD(TAG, "(++) resumeService");
		// Mirrors pauseService: it acts only from PAUSED and calls onResume if the service is
		// bound.
		if(DiffuserService.SERVICE_STATE == DiffuserConstant.STATE_PAUSED) {
			DiffuserService.SERVICE_STATE = DiffuserConstant.STATE_RUNNING;
			if(serviceInstance != null) {
				serviceInstance.onResume();
			}
			LogUtils.LogD(TAG, "***resumed Service***");
		} else {
			LogUtils.LogD(TAG, "already resumed Service");
		}
		LogUtils.LogD(TAG, "(--) resumeService");
	}

	/**
	 * Show notification.
	 *
	 * @param appName the app to show notification
	 * */
	public static void showNotification(String appName, String pckgName) {
		LogUtils.LogD(TAG, "(++) showNotification");
		DiffuserApplication app = DiffuserApplication.getInstance();
		DiffuserSharedPreference sharedPref = new DiffuserSharedPreference(app);
		String msg = appName + " " + app.getString(R.string.app_running_in_background);
		// Both intents target DiffuserEventService with the same action. Only the delete intent
		// carries EXTRA_DISMISS_NOTIFICATION=true, which tells a tap apart from a swipe-away.
		Intent actionIntent = new Intent(app, DiffuserEventService.class);
		actionIntent.setAction(DiffuserConstant.ACTION_NOTIFICATION_EVENT);
		actionIntent.putExtra(DiffuserConstant.EXTRA_APP_NAME, appName);
		actionIntent.putExtra(DiffuserConstant.EXTRA_PCKG_NAME, pckgName);
		Intent deleteIntent = new Intent(app, DiffuserEventService.class);
		deleteIntent.setAction(DiffuserConstant.ACTION_NOTIFICATION_EVENT);
		deleteIntent.putExtra(DiffuserConstant.EXTRA_APP_NAME, appName);
		deleteIntent.putExtra(DiffuserConstant.EXTRA_PCKG_NAME, pckgName);
		deleteIntent.putExtra(DiffuserConstant.EXTRA_DISMISS_NOTIFICATION, true);
		// The app-name tag is paired with the id, and dismissNotification must cancel with this
		// same tag to match.
		String tag = app.getString(R.string.app_name);

		// A package that already has an id posts nothing again until its entry is removed. For
		// example, the first package gets id 1 and the next gets 2, while a repeat call for the
		// first package is skipped.
		if (getNotificationIdFromMap(pckgName) == INVALID_ID) {
			int pId = ATOMIC_INTEGER.incrementAndGet();
			addOrUpdateNotificationIdToMap(pckgName, pId);		
			// The two preferences choose among four overloads; the sound-only branch passes an
			// empty vibration pattern.
			if (sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_SOUND)
					&& sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_VIBRATION)) {
				// sound and vibration - vibrations pattern: (100ms, 100ms, 100ms, 100ms)
				NotificationUtils.showNotification(app, msg, actionIntent, deleteIntent, tag, pId, true, new long[] { 100, 100, 100, 100 });
			} else if (sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_SOUND)) {
				// sound but no vibration
				NotificationUtils.showNotification(app, msg, actionIntent, deleteIntent, tag, pId, true, new long[0]);
			} else if (sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_VIBRATION)) {
				// vibration but no sound - vibrations pattern: (100ms, 100ms, 100ms, 100ms)
				NotificationUtils.showNotification(app, msg, actionIntent, deleteIntent, tag, pId, false, new long[] { 100, 100, 100, 100 });
			} else {
				// no sound and no vibration
				NotificationUtils.showNotification(app, msg, actionIntent, deleteIntent, tag, pId);
			}
		}
		LogUtils.LogD(TAG, "(--) showNotification");
	}

	/**
	 * Dismiss notification.
	 *
	 * @param appModel the app whose notification is dismissed
	 * */
	public static void dismissNotification(AppModel appModel) {
		LogUtils.LogD(TAG, "(++) dismissNotification");
		// Cancels by the tag and id that showNotification posted with, and forgets the entry.
		// Packages with no entry are left untouched.
		if (notificationMap.containsKey(appModel.getPackageName())) {
			LogUtils.LogD(TAG, "(++) app.getPackageName() found in notification map!!");
			int notificationId = notificationMap.remove(appModel.getPackageName());
			NotificationManager nfMgr = (NotificationManager) DiffuserApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling a notification that is no longer shown has no effect, so a stale map
			// entry is harmless here.
			nfMgr.cancel(DiffuserApplication.getInstance().getString(R.string.app_name), notificationId);
			LogUtils.LogD(TAG, "(++) app.getPackageName() removed from status bar!!");
		} else {
			LogUtils.LogD(TAG, "(++) app.getPackageName() not found in notification map!!");
		}
		LogUtils.LogD(TAG, "(--) dismissNotification");
	}

	/**
	 * Add or Update pckgName, notificationId to notification mep.
	 *
	 * @param pckgName the AppModel's package name
	 * @param notId the notification id
	 * */
	public static void addOrUpdateNotificationIdToMap(String pckgName, int notId) {
		LogUtils.LogD(TAG, "(++) addOrUpdateNotificationIdToMap");
		// put replaces any earlier id for the package, and the old notification is not cancelled
		// here.
		notificationMap.put(pckgName, notId);
		LogUtils.LogD(TAG, "Added " + pckgName + " id == " + notId);
		LogUtils.LogD(TAG, "(--) addOrUpdateNotificationIdToMap");
	}

	/**
	 * Get notification id for pckgName
	 *
	 * @param pckgName the AppModel's package name
	 * @return integer value representing the notification Id.
	 * */
	public static int getNotificationIdFromMap(String pckgName) {
		LogUtils.LogD(TAG, "(++) getNotificationIdFromMap");
		int id = INVALID_ID;
		if (notificationMap.containsKey(pckgName)) {
			// Unboxes the stored Integer. A package with no entry returns INVALID_ID, which
			// showNotification reads as "not shown".
			id = notificationMap.get(pckgName);
		}
		LogUtils.LogD(TAG, pckgName + " id == " + id);
		LogUtils.LogD(TAG, "(--) getNotificationIdFromMap");
		return id;
	}

	/**
	 * Remove notification id for pckgName
	 *
	 * @param pckgName the AppModel's package name
	 * */
	public static void removeNotificationIdFromMap(String pckgName) {
		LogUtils.LogD(TAG, "(++) removeNotificationIdFromMap");
		// Only forgets the id and leaves any posted notification on screen; a later
		// showNotification for the package then posts a new one.
		if (notificationMap.containsKey(pckgName)) {
			int id = notificationMap.remove(pckgName);
			LogUtils.LogD(TAG, "removed " + pckgName + " id == " + id);
		}
		LogUtils.LogD(TAG, "(--) getNotificationIdFromMap");
	}
	
	/**
	 * Clear notification map
	 * */
	public static void clearNotificationMap() {
		LogUtils.LogD(TAG, "(++) clearNotificationMap");
		// Forgets every id without cancelling anything; the counter keeps counting, so new ids do
		// not reuse old ones.
		notificationMap.clear();
		LogUtils.LogD(TAG, "(--) clearNotificationMap");
	}
	
	/**
	 * Share app with share intent 
	 * @param context the context instance to use
	 * */
	public static void shareApp(Context context) {
		String title = context.getString(R.string.share_title);
		String msg = context.getString(R.string.share_message);
		UiUtils.shareApp(context, title, msg);
	}
	
	 /**
     * Opens the app's market page; shows a toast if no market app is available.
     *
     * @param context the context instance
     */
    public static void upgradeToPro(Context context) {
        final Uri uri = Uri.parse("market://details?id=com.talvitix.free.diffuser");
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
        	context.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
        	UiUtils.showToast(context, context.getString(R.string.no_program));
        }
    }
    
    public static String getAppNameAndVersion(Context context) {
    	final PackageManager pm = context.getPackageManager();
		final String pckgName = context.getPackageName();
		// The result is the label followed by " v" and versionName, for example "Name v2.1".
		String appNameVersion = context.getApplicationInfo().loadLabel(pm).toString();
		appNameVersion += " ";
		appNameVersion += "v";
		try {
			appNameVersion += pm.getPackageInfo(pckgName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appNameVersion;
    }
}
