/*
 * Presents the app's settings screen, where each option's row and its checkbox share one click
 * handler. That handler flips the checkbox, saves the new state through DiffuserSharedPreference,
 * and for some options also starts or stops the service, clears the notification map, or passes a
 * new threshold to DiffuserService. onCreate binds every view and registers this activity as the
 * listener before the base class runs, and onStart reloads all checkboxes from stored preferences.
 * The service option gates the notification options: when it is off, their rows and checkboxes are
 * disabled. Backup and restore go through a chooser dialog that hands off to BackupRestoreDialog.
 */
package com.talvitix.free.diffuser.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.constants.DiffuserConstant;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.service.DiffuserService;
import com.talvitix.free.diffuser.ui.widget.BackupRestoreDialog;
import com.talvitix.free.diffuser.ui.widget.DrawerArrowDrawable;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.diffuser.utils.LogUtils;

/**
 * This is the Settings Class  which deals with various Settings
 */
public class SettingsActivity extends DiffuserBaseActivity implements View.OnClickListener
{
    // The TAG
    private final String TAG = SettingsActivity.class.getSimpleName ();

    // Settings options
    private RelativeLayout rlService = null;
    /**
     * Notification-related rows, enabled only while the service checkbox is checked (see
     * toggleNotificationSettingsState); the threshold and filter rows open dialogs or screens
     * rather than toggling a value.
     */
    private RelativeLayout rlNotificationSound = null;
    private RelativeLayout rlNotificationVibration = null;
    private RelativeLayout rlNotificationReminder = null;
    private RelativeLayout rlNotificationThreshold = null;
    private RelativeLayout rlNotificationFilter = null;
    private RelativeLayout rlBoot = null;
    private RelativeLayout rlAutoDiffuse = null;
    private RelativeLayout rlBackupRestore = null;

    // Check Box
    private CheckBox chkService = null;
    /**
     * Each checkbox mirrors exactly one boolean preference, read in loadSettingsData and written
     * in onClick.
     */
    private CheckBox chkNotificationSound = null;
    private CheckBox chkNotificationVibration = null;
    private CheckBox chkNotificationReminder = null;
    private CheckBox chkBoot = null;
    private CheckBox chkAutoDiffuse = null;

    /**
     * Container around the notification options; it is disabled once in onCreate, and its selected
     * flag is set to the opposite of the service checkbox state.
     */
    private LinearLayout llNotificationLayout = null;
    // Shared Preference to fetch the data from PersistentStorage
    private DiffuserSharedPreference sharedPref = null;

    /**
     * This method will get executed first and it does all the initialization
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below, otherwise every lookup would
        // return null.
        setContentView(R.layout.activity_settings);
        Toolbar toolBar = (Toolbar) findViewById(R.id.app_toolbar);
        toolBar.setTitle(R.string.title_settings);
        // Anonymous subclass whose isLayoutRtl always returns false, so the drawable is told the
        // layout is left-to-right.
        DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(this)
        {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        toolBar.setNavigationIcon(drawerArrow);
        // Installing the toolbar as the action bar makes a tap on its navigation icon arrive as
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolBar);

        // Created before the views are bound so that loadSettingsData, run from onStart, can read
        // stored values.
        sharedPref = new DiffuserSharedPreference(this);
        rlService = (RelativeLayout) findViewById(R.id.rl_service);
        rlService.setOnClickListener(this);
        rlNotificationSound = (RelativeLayout) findViewById(R.id.rl_notification_sound);
        rlNotificationSound.setOnClickListener(this);
        rlNotificationVibration = (RelativeLayout) findViewById(R.id.rl_notification_vibration);
        rlNotificationVibration.setOnClickListener(this);
        rlNotificationReminder = (RelativeLayout) findViewById(R.id.rl_notification_reminder);
        rlNotificationReminder.setOnClickListener(this);
        rlNotificationThreshold = (RelativeLayout) findViewById(R.id.rl_notification_threshold);
        rlNotificationThreshold.setOnClickListener(this);
        rlNotificationFilter = (RelativeLayout) findViewById(R.id.rl_notification_filter);
        rlNotificationFilter.setOnClickListener(this);
        rlBoot = (RelativeLayout) findViewById(R.id.rl_start_boot);
        rlBoot.setOnClickListener(this);
        rlAutoDiffuse = (RelativeLayout) findViewById(R.id.rl_auto_diffuse);
        rlAutoDiffuse.setOnClickListener(this);
        rlBackupRestore = (RelativeLayout) findViewById(R.id.rl_backup_restore);
        rlBackupRestore.setOnClickListener(this);


        // Both the row and its checkbox register this activity as listener; onClick tells them
        // apart by reference to decide whether it must toggle the checkbox itself.
        chkService = (CheckBox) findViewById(R.id.chk_service);
        chkService.setOnClickListener(this);
        chkNotificationSound = (CheckBox) findViewById(R.id.chk_notification_sound);
        chkNotificationSound.setOnClickListener(this);
        chkNotificationVibration = (CheckBox) findViewById(R.id.chk_notification_vibration);
        chkNotificationVibration.setOnClickListener(this);
        chkNotificationReminder = (CheckBox) findViewById(R.id.chk_notification_reminder);
        chkNotificationReminder.setOnClickListener(this);
        chkBoot = (CheckBox) findViewById(R.id.chk_boot_state);
        chkBoot.setOnClickListener(this);
        chkAutoDiffuse = (CheckBox) findViewById(R.id.chk_auto_diffuse);
        chkAutoDiffuse.setOnClickListener(this);
        llNotificationLayout = (LinearLayout) findViewById(R.id.ll_notifications);
        llNotificationLayout.setEnabled(false);

        // Called last, so the layout, listeners and every field here are already set when the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * This method gets called just before the Activity becomes Interactive with the User
     */
    @Override
    protected void onStart()
    {
        // Loading in onStart rather than onCreate means the checkboxes are refreshed from storage
        // every time the activity becomes visible again, not only on first creation.
        super.onStart();

        // LoadSettingsData
        loadSettingsData();
    }

    /**
     * This method gets called when a menu item is selected; the Home (back) item finishes the Activity.
     *
     * @param item
     * @return the result of the super implementation
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            // Finishing here returns the user to the previous screen; the super call still runs
            // afterwards for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method will load the Settings Data which are available and sets the saved settings
     * values in the Settings Page.
     */
    private void loadSettingsData()
    {
        LogUtils.LogD(TAG, "(++)loadSettingsData");

        chkService.setChecked(sharedPref.getBoolean(DiffuserConstant.START_DIFFUSER_SERVICE));
        chkNotificationSound.setChecked(sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_SOUND));
        chkNotificationVibration.setChecked(sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_VIBRATION));
        chkNotificationReminder.setChecked(sharedPref.getBoolean(DiffuserConstant.NOTIFICATION_REMINDER));
        chkBoot.setChecked(sharedPref.getBoolean(DiffuserConstant.START_AT_BOOT));
        chkAutoDiffuse.setChecked(sharedPref.getBoolean(DiffuserConstant.AUTO_DIFFUSE_SCREEN_OFF));

        // Uses the checkbox state just loaded, so the notification options start enabled or
        // disabled to match the stored service setting.
        toggleNotificationSettingsState(chkService.isChecked());
        LogUtils.LogD(TAG, "(--)loadSettingsData");
    }

    /**
     * This method will get executed when any checkbox or settings row is clicked.
     *
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // A tap on a checkbox has already toggled it, so only a row tap flips the checkbox by
        // hand; both paths then save the resulting isChecked value. Example: service checked, user
        // taps the row, box becomes unchecked, false is stored, stopService runs and the
        // notification options are disabled.
        if(v == rlService || v == chkService)
        {
            if(v == rlService)
            {
                chkService.setChecked(!chkService.isChecked());
            }
            // The preference is saved before the service is started or stopped, so the stored flag
            // already holds the new state when either call runs.
            sharedPref.setBoolean(DiffuserConstant.START_DIFFUSER_SERVICE, chkService.isChecked());
            if(chkService.isChecked())
            {
                AppUtils.startService();
            }
            else
            {
                AppUtils.stopService();
            }
            toggleNotificationSettingsState(chkService.isChecked());
        }
        else if(v == rlNotificationSound || v == chkNotificationSound)
        {
            if(v == rlNotificationSound)
            {
                chkNotificationSound.setChecked(!chkNotificationSound.isChecked());
            }
            sharedPref.setBoolean(DiffuserConstant.NOTIFICATION_SOUND, chkNotificationSound.isChecked());
        }
        else if(v == rlNotificationVibration || v == chkNotificationVibration)
        {
            if(v == rlNotificationVibration)
            {
                chkNotificationVibration.setChecked(!chkNotificationVibration.isChecked());
            }
            sharedPref.setBoolean(DiffuserConstant.NOTIFICATION_VIBRATION, chkNotificationVibration.isChecked());
        }
        else if(v == rlNotificationReminder || v == chkNotificationReminder)
        {
            if(v == rlNotificationReminder)
            {
                chkNotificationReminder.setChecked(!chkNotificationReminder.isChecked());
            }
            sharedPref.setBoolean(DiffuserConstant.NOTIFICATION_REMINDER, chkNotificationReminder.isChecked());
            // Turning reminders off also clears the notification map held by AppUtils; turning
            // them on does nothing beyond saving the flag.
            if(!chkNotificationReminder.isChecked())
            {
                AppUtils.clearNotificationMap();
            }
        }
        else if(v == rlNotificationThreshold)
        {
            // The threshold has no checkbox, so only the row triggers its dialog.
            showNotificationThresholdDialog();
        }
        else if(v == rlNotificationFilter)
        {
            // Filtering is handled on its own screen rather than in this activity.
            startActivity(new Intent(this, NotificationFilterActivity.class));
        }
        else if(v == rlBoot || v == chkBoot)
        {
            // Start-at-boot is only saved here; nothing else is triggered when it changes.
            if(v == rlBoot)
            {
                chkBoot.setChecked(!chkBoot.isChecked());
            }
            sharedPref.setBoolean(DiffuserConstant.START_AT_BOOT, chkBoot.isChecked());
        }
        else if(v == rlAutoDiffuse || v == chkAutoDiffuse)
        {
            if(v == rlAutoDiffuse)
            {
                chkAutoDiffuse.setChecked(!chkAutoDiffuse.isChecked());
            }
            sharedPref.setBoolean(DiffuserConstant.AUTO_DIFFUSE_SCREEN_OFF, chkAutoDiffuse.isChecked());
        }
        else if(v == rlBackupRestore)
        {
            // Backup and restore has no checkbox and no stored flag; the row only opens the
            // chooser.
            showBackupRestoreDialog();
        }
    }

    /**
     * This method is used to Toggle the Notification Settings. If the Service Option is
     * disabled the Notification option is disabled.
     *
     * @param isEnabled
     */
    private void toggleNotificationSettingsState(boolean isEnabled)
    {
        // Both branches touch the same eight controls, so the two lists must be kept in step when
        // an option is added.
        if(isEnabled)
        {
            rlNotificationSound.setEnabled(true);
            rlNotificationVibration.setEnabled(true);
            rlNotificationReminder.setEnabled(true);
            rlNotificationThreshold.setEnabled(true);
            rlNotificationFilter.setEnabled(true);

            chkNotificationSound.setEnabled(true);
            chkNotificationVibration.setEnabled(true);
            chkNotificationReminder.setEnabled(true);

            // The container's selected flag is always the inverse of isEnabled: false while the
            // service is on, true while it is off.
            llNotificationLayout.setSelected(false);
        }
        else
        {
            rlNotificationSound.setEnabled(false);
            rlNotificationVibration.setEnabled(false);
            rlNotificationReminder.setEnabled(false);
            rlNotificationThreshold.setEnabled(false);
            rlNotificationFilter.setEnabled(false);

            chkNotificationSound.setEnabled(false);
            chkNotificationVibration.setEnabled(false);
            chkNotificationReminder.setEnabled(false);

            llNotificationLayout.setSelected(true);
        }
    }

    /**
     * This method is used to show the Notification Threshold Dialog
     */
    @SuppressLint("InflateParams")
    private void showNotificationThresholdDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_notification_threshold, null);
        final SeekBar seekThreshold = (SeekBar) view.findViewById(R.id.seek_threshold);
        // A max of 9 limits the threshold to 0 through 9; when nothing is stored yet, the slider
        // starts at 2.
        seekThreshold.setMax(9);
        seekThreshold.setProgress(sharedPref.getInt(DiffuserConstant.NOTIFICATION_THRESHOLD, 2));
        alert.setTitle(getString(R.string.notification_threshold)); //Alert title
        alert.setView(view); // Set layout
        // Not cancelable, so only the OK or Cancel button closes the dialog.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Read only on OK, so moving the slider changes nothing until it is confirmed; the
                // value is saved and also passed straight to DiffuserService.
                int newValue = seekThreshold.getProgress();
                sharedPref.setInt(DiffuserConstant.NOTIFICATION_THRESHOLD, newValue);
                DiffuserService.updateNotificationThreshold(newValue);
            }
        });

        alert.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel leaves the stored threshold and the service untouched.
                return;
            }
        });
        alert.show();
    }

    /**
     * This method is used to show the Backup & Restore Dialog
     */
    private void showBackupRestoreDialog()
    {
        // Built with create() rather than shown from the builder so the click handlers below can
        // capture the dialog and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_backup_restore, null);
        dialog.setTitle(null);
        dialog.setView(view);

        TextView txtBackup = (TextView) view.findViewById(R.id.txt_backup);
        txtBackup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chooser is dismissed before the progress dialog opens, so only one dialog is
                // on screen at a time.
                dialog.dismiss();
                showBackupRestorePercentageDialog(true);
            }
        });
        TextView txtRestore = (TextView) view.findViewById(R.id.txt_restore);
        txtRestore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                showBackupRestorePercentageDialog(false);
            }
        });

        dialog.show();
    }

    /**
     * This method is used to show the Backup & Restore Percentage Dialog
     *
     * @param isBackup
     */
    private void showBackupRestorePercentageDialog(boolean isBackup)
    {
        // The boolean chosen in the chooser maps to the task type: true means BACKUP, false means
        // RESTORE.
        BackupRestoreDialog dialog = new BackupRestoreDialog(this);
        if(isBackup)
        {
            dialog.setTaskType(BackupRestoreDialog.TaskType.BACKUP);
        }
        else
        {
            dialog.setTaskType(BackupRestoreDialog.TaskType.RESTORE);
        }
        dialog.show();
    }
}
