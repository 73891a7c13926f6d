/*
 * Reacts to screen and boot broadcasts according to stored preferences. On screen off it runs a
 * one-touch diffuse if auto diffuse is set, then pauses the service. On boot it starts the service
 * only when both the start-at-boot and service-enabled flags are set. On screen on it resumes the
 * service. Its ADB result callback shows a success or failure toast, using the context kept from
 * the last broadcast received.
 */
package com.talvitix.free.diffuser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.utils.UiUtils;

public class DiffuserBroadcastReceiver extends BroadcastReceiver implements AdbUtils.AdbCommandOutputListener {

	/**
	 * Public static registration state, starting as unregistered; nothing in this class changes
	 * it.
	 */
	public static int BROADCAST_STATE = DiffuserConstant.STATE_UNREGISTERED;

	private final String TAG = DiffuserBroadcastReceiver.class.getSimpleName();
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtils.LogD(TAG, "(++) DiffuserBroadcastReceiver");

		// Kept so onCommandExecuted can build its toast; it stays null until a broadcast has
		// arrived.
		mContext = context;
		DiffuserSharedPreference sharedPref = new DiffuserSharedPreference(context);

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			LogUtils.LogD(TAG, "DiffuserBroadcastReceiver -> ACTION_SCREEN_OFF");
			// An unset flag reads as false, so auto diffuse stays off until it is enabled.
			if (sharedPref.getBoolean(DiffuserConstant.AUTO_DIFFUSE_SCREEN_OFF)) {
				AdbUtils.getInstance().doOneTouchDiffuse(context);
			}

			// The service is paused on every screen-off, whether or not auto diffuse ran.
			AppUtils.pauseService();
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			LogUtils.LogD(TAG, "DiffuserBroadcastReceiver -> ACTION_BOOT_COMPLETED");
			if (sharedPref.getBoolean(DiffuserConstant.START_AT_BOOT)) {
				if (sharedPref.getBoolean(DiffuserConstant.START_DIFFUSER_SERVICE)) {
					AppUtils.startService();
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			LogUtils.LogD(TAG, "DiffuserBroadcastReceiver -> ACTION_SCREEN_ON");
			// Screen on always resumes the service; no preference is checked.
			AppUtils.resumeService();
		}

		LogUtils.LogD(TAG, "(--) DiffuserBroadcastReceiver");
	}

	@Override
	public void onCommandExecuted(AppModel app, boolean isSuccess) {
		if (isSuccess) {
			UiUtils.showToast(mContext, mContext.getString(R.string.diffused_successfully));
		} else {
			UiUtils.showToast(mContext, mContext.getString(R.string.diffused_failed));
		}
	}
}
