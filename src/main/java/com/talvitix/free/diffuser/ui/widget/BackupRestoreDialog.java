/*
 * Non-cancelable progress dialog that backs up or restores the app records kept in DiffuserTable.
 * The records are stored as a JSON array in the file from SdUtils.getBackupRestoreFile.
 * setTaskType picks the direction and sets the location text. Each onStart runs a
 * BackupRestoreTask. For a backup, the task turns the diffused and protected apps into JSON and
 * writes them if there are any. For a restore, it reads the file, parses it and updates each app
 * in the table. Progress is published per item, and when the task ends a second dialog reports the
 * outcome. On some failures that dialog can email the error details.
 */
package com.talvitix.free.diffuser.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.utils.SdUtils;
import com.talvitix.free.framework.utils.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupRestoreDialog extends AlertDialog {

    private final String TAG = BackupRestoreDialog.class.getSimpleName();

    /**
     * Stays BACKUP unless setTaskType is called before the dialog starts.
     */
    private TaskType mTaskType = TaskType.BACKUP;
    private Context mContext = null;

    private TextView mTxtLocation = null;

    private TextView mTxtPercentage = null;

    private TextView mTxtProgress = null;

    private ProgressBar mProgressBar = null;

    /**
     * Shown only in the location text; the task reads and writes the file from
     * getBackupRestoreFile.
     */
    private String mDefaultPath = null;

    public BackupRestoreDialog(Context context) {
        super(context);
        init(context);
    }

    public BackupRestoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public BackupRestoreDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Shared by all three constructors. Cancelable is false, so only the buttons of the completion
     * dialog close this one.
     */
    private void init(Context context) {
        LogUtils.LogD(TAG, "(++)init");

        setCancelable(false);
        setTitle(null);

        mContext = context;

        mDefaultPath = SdUtils.getAppStoragePath();

        View view = View.inflate(context, R.layout.layout_backup_restore_progress, null);

        mTxtLocation = (TextView) view.findViewById(R.id.txt_backup_restore_location);

        mTxtPercentage = (TextView) view.findViewById(R.id.txt_percentage);

        mTxtProgress = (TextView) view.findViewById(R.id.txt_progress);

        mProgressBar = (ProgressBar) view.findViewById(R.id.p_bar);

        setView(view);

        LogUtils.LogD(TAG, "(--)init");
    }

    /**
     * Sets only the field and the location text, "description + space + path". The work itself
     * starts in onStart and reads mTaskType there.
     */
    public void setTaskType(TaskType taskType) {
        LogUtils.LogD(TAG, "(++)setTaskType");

        this.mTaskType = taskType;

        LogUtils.LogD(TAG, "taskType == " + taskType);

        if (mTaskType == TaskType.BACKUP) {
            String appendedString = mContext.getString(R.string.backup_desc) + " " + mDefaultPath;
            mTxtLocation.setText(appendedString);
        } else {
            String appendedString = mContext.getString(R.string.restore_desc) + " " + mDefaultPath;
            mTxtLocation.setText(appendedString);
        }

        LogUtils.LogD(TAG, "(--)setTaskType");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new task each time the dialog starts, so starting it again repeats the whole backup or
        // restore.
        new BackupRestoreTask().execute();
    }

    /**
     * Writes a header for the task, then the localized message, the message and the stack trace,
     * each separated by a blank line; the result becomes the error mail body.
     */
    private void buildError(boolean isBackup, StringBuilder sb, Exception e) {
        if (isBackup) {
            sb.append("Error while backing up data:");
            sb.append("\n");
            sb.append("\n");
        } else {
            sb.append("Error while restoring data:");
            sb.append("\n");
            sb.append("\n");
        }
        sb.append("LocalizedMessage: " + e.getLocalizedMessage());
        sb.append("\n");
        sb.append("\n");
        sb.append("Message: " + e.getMessage());
        sb.append("\n");
        sb.append("\n");
        sb.append("StackTrace: " + UiUtils.getStackTraceAsString(e));
    }

    /**
     * Builds and shows a separate dialog. On success, errorType and error are ignored. A
     * successful restore adds the restart note to its message.
     */
    private void showTaskCompleteDialog(boolean isSuccess, final int errorType, final String error) {

        String message = "";
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        View view = View.inflate(mContext, R.layout.layout_custom_dialog, null);

        final TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);

        final TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);

        alert.setView(view);

        if (isSuccess) {
            txtTitle.setText(mContext.getString(R.string.done));

            if (mTaskType == TaskType.BACKUP) {
                message = mContext.getString(R.string.backup_success);
                txtMessage.setText(message);
            } else {
                message = mContext.getString(R.string.restore_success);
                message = message + "\n";
                message = message + mContext.getString(R.string.restart_to_take_effect);
                txtMessage.setText(message);
            }
        } else {
            txtTitle.setText(mContext.getString(R.string.failed));

            switch (errorType) {
                // Covers a backup with no apps, and a restore whose file yielded no characters,
                // including one that could not be read.
                case ERROR_TYPE_EMPTY_BACKUP_FILE:
                    if (mTaskType == TaskType.BACKUP) {
                        message = mContext.getString(R.string.no_app_to_backup);
                        txtMessage.setText(message);
                    } else {
                        message = mContext.getString(R.string.no_backup_found);
                        txtMessage.setText(message);
                    }
                    break;
                case ERROR_TYPE_OTHER:
                    message = mContext.getString(R.string.failed_desc);
                    txtMessage.setText(message);
                    // Only the other-error case offers the report button, which mails the app name
                    // and version with the built error text.
                    alert.setNegativeButton(mContext.getString(R.string.report_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resolves to the enclosing BackupRestoreDialog, so the progress
                            // dialog closes; the completion dialog closes on its own click.
                            dismiss();

                            String appDetail = AppUtils.getAppNameAndVersion(mContext);

                            UiUtils.sendMail(mContext, appDetail, error);
                        }
                    });
                    break;
            }
        }

        alert.setCancelable(false);
        alert.setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        alert.show();
    }

    private final int ERROR_TYPE_EMPTY_BACKUP_FILE = 0;

    private final int ERROR_TYPE_OTHER = 1;

    public static enum TaskType {
        BACKUP, RESTORE
    }

    private class BackupRestoreTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Milliseconds paused after each item so the progress stays visible; for example, 20 apps
         * take at least two seconds.
         */
        private final int TIME_TO_SLEEP = 100;

        private int totalCount = 0;

        /**
         * Resolved when the task is constructed, that is, each time onStart runs.
         */
        private File dataFile = SdUtils.getBackupRestoreFile();

        private boolean isSuccess = false;

        private StringBuilder errorBuilder = new StringBuilder();

        /**
         * For a backup this holds the app count; for a restore, the characters read. Zero chooses
         * the empty-file message in onPostExecute.
         */
        private int backupFileSize = 0;

        @Override
        protected Void doInBackground(Void... params) {
            LogUtils.LogD(TAG, "(++)BackupRestoreTask->doInBackground");

            DiffuserTable table = new DiffuserTable(DiffuserApplication.getInstance());
            LogUtils.LogD(TAG, "TaskType == " + String.valueOf(mTaskType));

            if (mTaskType == TaskType.BACKUP) {

                List<AppModel> diffusedAppList = table.getDiffusedApps();
                List<AppModel> protectedAppList = table.getProtectedApps();
                // Diffused and protected apps together set the progress maximum and the count
                // shown as "n/total".
                totalCount = diffusedAppList.size() + protectedAppList.size();
                backupFileSize = totalCount;
                mProgressBar.setMax(totalCount);
                JSONObject jsonObject = null;
                JSONArray jsonArray = new JSONArray();
                int progress = 0;

                for (int index = 0; index < diffusedAppList.size(); index++) {
                    jsonObject = diffusedAppList.get(index).getJsonObject();
                    jsonArray.put(jsonObject);
                    progress++;
                    publishProgress(progress);
                    try {
                        Thread.sleep(TIME_TO_SLEEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                for (int index = 0; index < protectedAppList.size(); index++) {
                    jsonObject = protectedAppList.get(index).getJsonObject();
                    jsonArray.put(jsonObject);
                    progress++;
                    publishProgress(progress);
                    try {
                        Thread.sleep(TIME_TO_SLEEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Nothing is written when there are no apps. isSuccess stays false and
                // backupFileSize stays 0, so the empty-backup message appears.
                if (totalCount > 0) {
                    try {
                        FileOutputStream opStream = new FileOutputStream(dataFile);
                        // Writes the whole array in one go, encoded with the platform default
                        // charset.
                        opStream.write(jsonArray.toString().getBytes());
                        opStream.flush();
                        opStream.close();
                        isSuccess = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        buildError(true, errorBuilder, e);
                        isSuccess = false;
                    }
                }
            } else {
                String line = "";
                BufferedReader reader = null;
                StringBuilder contentSb = new StringBuilder();

                try {
                    reader = new BufferedReader(new FileReader(dataFile));

                    while ((line = reader.readLine()) != null) {
                        // Lines are rejoined with a newline each, which the JSON parser treats as
                        // whitespace.
                        contentSb.append(line).append("\n");
                    }
                    reader.close();
                    isSuccess = true;
                    // Reached only when reading succeeds. If reading throws, backupFileSize stays
                    // 0, so the user sees the no-backup message rather than the report option.
                    backupFileSize = contentSb.length();
                } catch (IOException e) {
                    e.printStackTrace();
                    buildError(false, errorBuilder, e);
                    isSuccess = false;
                }

                if (isSuccess) {
                    try {
                        // The whole content must parse as one array. A malformed entry throws
                        // mid-loop, and the apps already passed to updateApp stay written.
                        JSONArray jsonArray = new JSONArray(contentSb.toString());
                        totalCount = jsonArray.length();
                        mProgressBar.setMax(totalCount);
                        for (int index = 0; index < totalCount; index++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            AppModel app = new AppModel(jsonObject);
                            table.updateApp(app);
                            // Published one-based, so the last item reports totalCount.
                            publishProgress(index + 1);
                            try {
                                Thread.sleep(TIME_TO_SLEEP);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        isSuccess = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        buildError(false, errorBuilder, e);
                        isSuccess = false;
                    }
                }
            }
            LogUtils.LogD(TAG, "(--)BackupRestoreTask->doInBackground");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int progress = values[0];

            mTxtProgress.setText(progress + "/" + totalCount);

            // Integer percentage; for example, progress 3 of 8 gives 300 / 8 = 37. Progress is
            // published only inside loops with items, so totalCount is above zero here.
            int prog = (progress * 100) / totalCount;

            mTxtPercentage.setText(prog + "%");

            mProgressBar.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // For example, a backup of 0 apps leaves isSuccess false and gives the
            // no-app-to-backup message. A read failure with size 0 takes this branch too, while a
            // parse or write failure takes the other-error branch.
            if (backupFileSize == 0) {
                showTaskCompleteDialog(isSuccess, ERROR_TYPE_EMPTY_BACKUP_FILE, errorBuilder.toString());
            } else {
                showTaskCompleteDialog(isSuccess, ERROR_TYPE_OTHER, errorBuilder.toString());
            }
        }
    }
}
