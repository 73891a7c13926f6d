/*
 * A short-lived service that handles one command each time it is started. The one-touch diffuse
 * action starts a diffuse through AdbUtils. The notification event action names a package: it
 * force-stops that package unless the intent carries a dismiss extra, and in either case it drops
 * the package's stored notification id. The service registers itself for the two AdbUtils
 * callbacks, reports their results as toasts, and stops itself at the end of each start.
 */
package com.talvitix.free.diffuser.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.utils.UiUtils;

import java.io.IOException;

public class DiffuserEventService extends Service implements AdbUtils.OnOneTouchDiffuserListener,
		AdbUtils.AdbCommandOutputListener {

	private static final String TAG = DiffuserEventService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.LogD(TAG, "(++) DiffuserEventService -> onStartCommand");

		String actionType = intent.getAction();
		// Action names are compared ignoring case.
		if (actionType.equalsIgnoreCase(DiffuserConstant.ACTION_ONE_TOUCH_DIFFUSE)) {
			AdbUtils.getInstance().setOnOneTouchDiffuserListener(this);
			AdbUtils.getInstance().doOneTouchDiffuse(this);
		} else if (actionType.equalsIgnoreCase(DiffuserConstant.ACTION_NOTIFICATION_EVENT)) {

			if (intent.hasExtra(DiffuserConstant.EXTRA_PCKG_NAME)) {
				String pckgName = intent.getStringExtra(DiffuserConstant.EXTRA_PCKG_NAME);
				String appName = intent.getStringExtra(DiffuserConstant.EXTRA_APP_NAME);

				if (!intent.hasExtra(DiffuserConstant.EXTRA_DISMISS_NOTIFICATION)) {
					try {
						// The listener is registered before forceStop so the result callback can
						// report on this model.
						AdbUtils.getInstance().registerADBCommandOutputListener(this);
						AppModel appModel = new AppModel(pckgName);
						// The app name from the extra is stored on the model because
						// onCommandExecuted shows it on success.
						appModel.setAppName(appName);
						AdbUtils.getInstance().forceStop(this, appModel);
						LogUtils.LogD(TAG, pckgName + " diffused successfully");
						AppUtils.removeNotificationIdFromMap(pckgName);
					} catch (IOException e) {
						// An IOException from forceStop is only logged; the notification id is
						// still removed below.
						e.printStackTrace();
						LogUtils.LogD(TAG, pckgName + " diffused failed -> " + e.getLocalizedMessage());
					}
				} else {
					LogUtils.LogD(TAG, "EXTRA_DISMISS_NOTIFICATION received!!!");
				}
				AppUtils.removeNotificationIdFromMap(pckgName);
			} else {
				LogUtils.LogD(TAG, "intent has no EXTRA_PCKG_NAME");
			}
		}
		LogUtils.LogD(TAG, "(--) DiffuserEventService -> onStartCommand");
		// The service asks to stop as soon as this start has been handled, and keeps no state
		// between starts.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onOneTouchDiffused(String output, boolean isSuccess) {
		UiUtils.showToast(this, output);
	}

	@Override
	public void onCommandExecuted(AppModel app, boolean isSuccess) {
		if (isSuccess) {
			UiUtils.showToast(this, app.getAppName() + " " + getString(R.string.diffused_successfully));
		} else {
			// On failure the toast shows the command output stored on the model, not a fixed
			// string.
			UiUtils.showToast(this, app.getADBCommandOutput());
		}
	}
}
