package com.talvitix.free.framework.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.talvitix.free.diffuser.R;

/**
 * This will be useful for showing notification and other related stuff.
 */

public class NotificationUtils {
    /**
     * This method will display notification. The activity intent is fired when the user clicks
     * on the notification; the delete intent, if given, is fired when the notification is
     * dismissed.
     *
     * @param pContext           - Context
     * @param pTitle             - Title for notification.
     * @param pMessage           - Message for notification.
     * @param pActivityIntent    - Intent fired on notification click.
     * @param pDeleteIntent      - Intent fired on notification dismissal. (set it as 'null, if not required.)
     * @param pAutoCancel        - true if wants to remove notification on notification clicked.
     * @param pIsSoundEnabled    - true if wants to show notification sound.
     * @param pVibrationPatterns - vibration sequence.
     */
    public static void showNotification(Context pContext, String pTitle, String pMessage, Intent
            pActivityIntent, Intent pDeleteIntent,
            boolean pAutoCancel, boolean pIsSoundEnabled, long[] pVibrationPatterns) {
        // Tag is the current time in milliseconds and id is 0, so each call posts its own
        // notification; two calls in the same millisecond share a tag and the second replaces the
        // first.
        showNotification(pContext, pTitle, pMessage, pActivityIntent, pDeleteIntent, System
                .currentTimeMillis() + "", 0, pAutoCancel, pIsSoundEnabled, pVibrationPatterns);

    }

    public static void showNotification(Context pContext, String
            pMessage, Intent pActivityIntent, Intent pDeleteIntent, String pTag, int pId) {
        // No title, so the app name is shown; auto-cancel on, no sound and an empty vibration
        // pattern.
        showNotification(pContext, null, pMessage, pActivityIntent, pDeleteIntent, pTag, pId,
                true, false, new long[]{});
    }

    public static void showNotification(Context pContext, String
            pMessage, Intent pActivityIntent, Intent pDeleteIntent, String pTag, int pId, boolean
                                                pEnableSound, long[] pVibrationPatterns) {
        showNotification(pContext, null, pMessage, pActivityIntent, pDeleteIntent, pTag, pId,
                true, pEnableSound, pVibrationPatterns);
    }

    public static void showNotification(Context pContext, String pTitle, String pMessage, Intent
            pActivityIntent, Intent pDeleteIntent, String pTag, int pId, boolean pAutoCancel, boolean
                                                isSoundEnabled, long[] pVibrationPatterns) {
        NotificationCompat.Builder _notifBuilder = new NotificationCompat.Builder(pContext);
        _notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pMessage));
        _notifBuilder.setContentText(pMessage);

        _notifBuilder.setSmallIcon(R.drawable.ic_launcher);
        if (pTitle == null) {
            _notifBuilder.setContentTitle(pContext.getString(R.string.app_name));
        } else {
            _notifBuilder.setContentTitle(pTitle);
        }
        _notifBuilder.setAutoCancel(pAutoCancel);

        _notifBuilder.setVibrate(pVibrationPatterns);
        if (isSoundEnabled) {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            _notifBuilder.setSound(notificationUri);
        }


        // This changes the caller's intent, which must not be null. The unique data keeps it
        // distinct when pending intents are matched, so the pending intent from an earlier
        // notification is not reused.
        pActivityIntent.setData(Uri.parse("content://" + System.currentTimeMillis()));
        // Both intents are wrapped with getService, so they must target a Service.
        PendingIntent _notifClickIntent = PendingIntent.getService(pContext, pId, pActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        _notifBuilder.setContentIntent(_notifClickIntent);

        if (pDeleteIntent != null) {
            // Shares request code pId with the click intent but gets no unique data, so
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier matching delete intent.
            PendingIntent _notifDeleteIntent = PendingIntent.getService(pContext, pId, pDeleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            _notifBuilder.setDeleteIntent(_notifDeleteIntent);
        }

        NotificationManager notificationManager = (NotificationManager) pContext.getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Tag and id together name the notification; posting the same pair again replaces the one
        // already shown.
        notificationManager.notify(pTag, pId, _notifBuilder.build());
    }
}
