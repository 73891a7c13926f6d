package com.talvitix.free.framework.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.talvitix.free.diffuser.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This will be useful for showing standard dialogs and other related stuff.
 */

public class UiUtils {


    /**
     * This method will be used for showing small messages on screen, which will disappear after
     * sometime.
     *
     * @param msg     - String which needs to be shown with toast.
     * @param context - Application Context.
     */
    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * This method will be used for showing small messages on screen, which will disappear after
     * sometime.
     *
     * @param msg      - String which needs to be shown with toast.
     * @param context  - Application Context.
     * @param duration - Duration of toast message. examples: Toast.LENGTH_LONG or Toast
     *                 .LENGTH_SHORT
     */
    public static void showToast(Context context, String msg, int duration) {
        // A toast must be created on a thread with a Looper, normally the UI thread.
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * This method will be used for showing message dialog, which will disappear after user clicks ok.
     *
     * @param msg     - String which needs to be shown in the dialog.
     * @param context - Application Context.
     */
    public static void showDialog(Context context, String msg) {
        // Not cancelable: back presses and outside taps are ignored, and only OK closes it.
        showDialog(context, msg, false);
    }

    /**
     * This method will be used for showing message dialog, which may or may not be cancellable.
     *
     * @param msg          - String which needs to be shown in the dialog.
     * @param context      - Application Context.
     * @param isCancelable - will be true, if this dialog can be cancelled.
     */
    public static void showDialog(Context context, String msg, boolean isCancelable) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(isCancelable);
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Static, so one progress dialog is tracked for the whole app; the field keeps the last
     * dialog, and its Context, after dismissal.
     */
    private static ProgressDialog mProgressDialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, false);
    }

    @SuppressLint("InflateParams")
    public static void showProgressDialog(Context context, boolean isCancelable) {
        // Dismiss any dialog still showing first, so repeated calls replace dialogs rather than
        // stack them.
        dismissProgressDialog();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(isCancelable);
        // The message is always the getting_root_access string, whatever the caller is doing.
        mProgressDialog.setMessage(context.getString(R.string.getting_root_access));
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        // No-op when nothing has been shown yet or the dialog is already closed.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * This method will share app link via any communite param.
     *
     * @param msg     - String which needs to be shown with share message.
     * @param context - Application Context.
     */
    public static void shareApp(Context context, String title, String msg) {
        //1. Add message
        String _shareAppText = msg + "\n";

        //2. Add app link
        _shareAppText = _shareAppText + "https://play.google.com/store/apps/details?id=";

        //3. Add package name
        _shareAppText = _shareAppText + context.getPackageName();

        //4. Create string based on text.
        Intent _shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The shared text is the message, a newline and the Play Store URL for this package, e.g.
        // com.example.app gives details?id=com.example.app. The title serves as both subject and
        // chooser title.
        _shareIntent.setType("text/plain");
        _shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        _shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, _shareAppText);
        context.startActivity(Intent.createChooser(_shareIntent, title));
    }

    /**
     * This method will used for rating this app in google play store.
     *
     * @param msg     - String which needs to be shown in the dialog.
     * @param context - Application Context.
     */
    public static void rateApp(final Context context, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Only the two buttons close this dialog.
        dialog.setCancelable(false);
        dialog.setMessage(msg);

        View view = View.inflate(context, R.layout.layout_rate_dialog, null);
        dialog.setView(view);

        dialog.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market: scheme needs a store app; without one, startActivity throws and a
                // toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    UiUtils.showToast(context, context.getString(R.string.no_program));
                }

                // Runs whether or not the store opened.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface
                .OnClickListener() {

            // AlertDialog buttons dismiss the dialog themselves, so Cancel needs no code.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * This method will be used for sending feedback to the developer.
     *
     * @param title   - Title for email
     * @param context - Application Context.
     */
    public static void sendFeedback(Context context, String title) {
        // Feedback mail has no body and no attachment, only the fixed recipient and the subject.
        sendMail(context, title, null);
    }

    /**
     * This method will be used for sending mail.
     *
     * @param title   - Title for email
     * @param message - Message body for mail.
     * @param context - Application Context.
     */
    public static void sendMail(Context context, String title, String message) {
        sendMail(context, title, message, null);
    }

    /**
     * This method will be used for sending mail.
     *
     * @param title      - Title for email
     * @param message    - Message body for mail.
     * @param attachment - file which has to be attached
     * @param context    - Application Context.
     */
    public static void sendMail(Context context, String title, String message, File attachment) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that handle mail.
        shareIntent.setType("message/rfc822");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        if (message != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        }

        // Add the attachment to the intent
        if (attachment != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }

        // Initiate message intent
        try {
            // Falls back to a toast when no app can take the intent.
            context.startActivity(Intent.createChooser(shareIntent, title));
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(context, context.getString(R.string.no_program));
        }
    }

    /**
     * This method will be used for joining the facebook support group.
     *
     * @param context - Application Context.
     */
    public static void joinUsOnFacebook(Context context) {
        Uri uri = Uri.parse("https://www.facebook.com/groups/000000000000000/");
        Intent joinIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(joinIntent);
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(context, context.getString(R.string.no_program));
        }
    }

    /**
     * This will be useful for creating error log string from exception
     *
     * @param ex - exception instance
     * @return - stack trace
     */
    public static String getStackTraceAsString(Exception ex) {
        // PrintWriter over a StringWriter writes straight through, so the full trace, causes
        // included, is in the buffer without a flush.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return (writer.toString());
    }
}
